package com.elnovik.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.elnovik.R;

/**
 * Lists the ways to share an item; a choice calls the listener with its constant and closes the dialog.
 */
public class ShareDialog extends DialogFragment {

    // Positions in R.array.share_ways
    public static final int FACEBOOK_SHARE = 0;
    public static final int TWITTER_SHARE = 1;
    public static final int POCKET_SHARE = 2;
    public static final int LINKEDIN_SHARE = 3;
    public static final int COPYURL_SHARE = 4;
    public static final int EMAIL_SHARE = 5;

    private onShareClickListener mListener;

    public interface onShareClickListener {
        void onClick(int type);
    }

    public static ShareDialog newInstance(onShareClickListener listener) {
        ShareDialog dialog = new ShareDialog();
        dialog.mListener = listener;
        // Kept with its listener when the screen is re-created, as after a rotation.
        dialog.setRetainInstance(true);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        // The old dialog of a re-created screen would otherwise dismiss this kept fragment.
        getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A list item click also dismisses the dialog, which removes this fragment.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.share)
                .setItems(R.array.share_ways, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.onClick(which);
                    }
                }).create();
    }
}
