/*
 * Shows a last-login dialog with no title bar and a shaped background. setMsg fills its message
 * view, and the OK button clears StaticVariables.lastlogin before dismissing.
 */
package net.brivevia.remit.report;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import net.brivevia.remit.R;
import net.brivevia.remit.StaticVariables;

public class Dlogsupport extends Dialog  {

    TextView txtMessage;

    public Dlogsupport(Context context) {
        super(context);
        init();
    }

    public void init(){
        // requestWindowFeature must come before setContentView, or Android throws once the content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.last_login);
        getWindow().setBackgroundDrawableResource(R.drawable.shape);


         TextView txtOk = findViewById(R.id.okkk);
        txtOk.setOnClickListener(v -> {
            // The flag is cleared only through OK; closing the dialog with back leaves it
            // unchanged.
            StaticVariables.lastlogin = false;
            dismiss();
        });

        txtMessage = findViewById(R.id.logint);
    }

    /**
     * Can be called any time after construction, since init has already looked up the message
     * view.
     */
    public void setMsg(String message){
        txtMessage.setText(message);
    }
}
