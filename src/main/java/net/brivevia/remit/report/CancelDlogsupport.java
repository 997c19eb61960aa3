/*
 * Builds a wrap-content cancel-transaction dialog from its layout on a shaped background. The
 * cancel text dismisses it, and the confirm text view is left package-visible without a listener
 * for other code in the package.
 */
package net.brivevia.remit.report;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import net.brivevia.remit.R;

public class CancelDlogsupport extends Dialog  {

    TextView txtTransaction;
    TextView txtCancel;

    public CancelDlogsupport(Context context) {
        super(context);
        init();
    }

    /**
     * Called from the constructor, so the views and the dismiss action exist as soon as the dialog
     * is built, before show.
     */
    public void init(){
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.cancel_transaction_alert);
        getWindow().setBackgroundDrawableResource(R.drawable.shape);

        txtTransaction = findViewById(R.id.cancel_tran_cnf);

        txtCancel = findViewById(R.id.cancel_transaction);
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
