/*
 * Turns parallel arrays of language names, image resources and language codes into list rows,
 * showing a row's image only when its code matches the selected language. The selection defaults
 * to "en" and is changed with setSelectedLanguage, which redraws the list.
 */
package net.brivevia.remit;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class LanguageSupport extends ArrayAdapter<String> {
    
    private final Activity context;
    private final Integer[] imgid;
    private final String[] maintitle;
    private final String[] langCode;
    
    private String selectedLang;
    
    
    /**
     * The three arrays are read at the same position, so imgid and lang must be at least as long
     * as maintitle, which sets the row count.
     */
    public LanguageSupport(Activity context, String[] maintitle,Integer[] imgid,String lang[]) {
        super(context, R.layout.language_support_layout, maintitle);
        selectedLang="en";
        this.context=context;
        this.maintitle=maintitle;
        this.langCode=lang;
        this.imgid=imgid;
        
    }
    
    
    public View getView(int position,View view,ViewGroup parent) {
        LayoutInflater inflater=context.getLayoutInflater();
        View rowView=inflater.inflate(R.layout.language_support_layout,null,true);
        
        
        TextView titleText = rowView.findViewById(R.id.supportlang);
        ImageView imageView = rowView.findViewById(R.id.imgg);
    
    
        // Codes are compared ignoring case, so a selection of "EN" marks the "en" row.
        if(!selectedLang.equalsIgnoreCase(langCode[position])){
            imageView.setVisibility(View.GONE);
        }else {
            imageView.setVisibility(View.VISIBLE);
        }
    
        titleText.setText(maintitle[position]);
        imageView.setImageResource(imgid[position]);
        
        return rowView;
        
    }
    
    public void setSelectedLanguage(String lanCode){
        selectedLang=lanCode;
        notifyDataSetChanged();
    }
    
    public String getSelectedLang(){
        return selectedLang;
    }
    
}
