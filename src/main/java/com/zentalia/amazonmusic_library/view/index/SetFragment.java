/*
 * Shows a settings screen with an explicit-content checkbox, a back button and a logout button.
 * Clicking the checkbox opens a confirmation dialog through ToolUtils; confirming keeps the box's
 * new state, while cancelling or an error puts back the old one. initData loads the box from the
 * stored explicit value, and onDetach redraws the list of any adapter handed in through
 * setNodeItemAdapter.
 */
package com.zentalia.amazonmusic_library.view.index;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentalia.amazonmusic_library.R;
import com.zentalia.amazonmusic_library.base.BaseFragment;
import com.zentalia.amazonmusic_library.model.OnGetCheckListener;
import com.zentalia.amazonmusic_library.utils.ToolUtils;
import com.zentalia.amazonmusic_library.view.adapter.NodeItemAdapter;

public class SetFragment extends BaseFragment {

    /**
     * Container id passed to the logout call, so setFramid must be called before logout is tapped.
     */
    private int framid;

    public void setFramid(int framid){
        this.framid = framid;
    }

    /**
     * Optional adapter; it may be null, and onDetach checks for that before using it.
     */
    private NodeItemAdapter nodeItemAdapter;


    public void setNodeItemAdapter(NodeItemAdapter nodeItemAdapter){
        this.nodeItemAdapter = nodeItemAdapter;
    }


    private CheckBox prime_explicit_cb;
    private ImageView set_back_btn;
    private TextView set_logout_btn;


    @Override
    protected int getLayoutId() {
        return R.layout.frag_set;
    }

    @Override
    protected void initValues() {
        prime_explicit_cb = (CheckBox) rootView.findViewById(R.id.prime_explicit_cb);
        set_back_btn = (ImageView) rootView.findViewById(R.id.set_back_btn);
        set_logout_btn = (TextView) rootView.findViewById(R.id.set_logout_btn);
    }

    @Override
    protected void initListener() {
        prime_explicit_cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckBox toggles itself before its click listener runs, so isChecked() is the
                // state just asked for: an unchecked box that is clicked reads true here.
                if (prime_explicit_cb.isChecked()) {

                    ToolUtils.showDialog(getActivity(), getResources().getString(R.string.Amazon_Music_Explicit), getResources().getString(R.string.open_prime_explicit), getResources().getString(R.string.prime_explicit_cancle),
                            getResources().getString(R.string.prime_explicit_block), 1, new OnGetCheckListener() {
                                @Override
                                public void onOption() {

                                    prime_explicit_cb.setChecked(true);

                                }

                                @Override
                                public void onCancle() {
                                    // Cancel reverts the click: the box was toggled on, so it goes
                                    // back to off.
                                    prime_explicit_cb.setChecked(false);


                                }

                                @Override
                                public void onError(Exception e) {
                                    prime_explicit_cb.setChecked(false);
                                }
                            });

                } else {
                    ToolUtils.showDialog(getActivity(), getResources().getString(R.string.Amazon_Music_Explicit), getResources().getString(R.string.close_prime_explicit), getResources().getString(R.string.prime_explicit_cancle),
                            getResources().getString(R.string.prime_explicit_unblock), 0, new OnGetCheckListener() {
                                @Override
                                public void onOption() {

                                    prime_explicit_cb.setChecked(false);


                                }

                                @Override
                                public void onCancle() {

                                    // Mirror of the other branch: the box was toggled off, so
                                    // cancel or error turns it back on.
                                    prime_explicit_cb.setChecked(true);


                                }

                                @Override
                                public void onError(Exception e) {
                                    prime_explicit_cb.setChecked(true);

                                }
                            });


                }
            }
        });
        prime_explicit_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });


        set_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });

        set_logout_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToolUtils.gotoLogout(getActivity(),framid);

            }
        });

    }


    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("MYexplicit", "onDetach 执行了111");
        if (nodeItemAdapter != null) {
            Log.d("MYexplicit", "onDetach 执行了");
            // Redraws the adapter's list once this screen is detached, so rows it draws are
            // rebuilt after settings are left.
            nodeItemAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initData() {
        // Any non-zero stored value shows as checked. setChecked does not call the click listener,
        // so loading the state opens no dialog.
        if (ToolUtils.getExplicit(getActivity()) == 0) {
            prime_explicit_cb.setChecked(false);
        } else {
            prime_explicit_cb.setChecked(true);
        }

    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 200) {
                if ((Integer) msg.obj == 1) {
                    if (prime_explicit_cb != null) {

                    }
                }
            }

        }
    };
}
