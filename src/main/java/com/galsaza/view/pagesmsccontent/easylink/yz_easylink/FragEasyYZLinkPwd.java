/*
 * Fragment with fields for a password input, its label, a show-password toggle, two further text
 * views and the password string, all starting null. onCreate only calls the superclass and
 * onCreateView returns null.
 */
package com.galsaza.view.pagesmsccontent.easylink.yz_easylink;

import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

public class FragEasyYZLinkPwd extends FragEasyYZLinkBackBase
{
    private View rootView = null;
    private EditText passwordInput = null;
    private TextView label = null;
    private ToggleButton showPasswordToggle = null;
    private String password = null;
    private TextView forgotText = null;
    private TextView linkText = null;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
return null;
    }

    /**
     * Overrides updateDrawState with an empty body, so text carrying this span gets none of the
     * underline that UnderlineSpan would set on the paint.
     */
    class NoUnderlineSpan extends UnderlineSpan
    {
        @Override
        public void updateDrawState(TextPaint ds)
        {
        }
    }


}
