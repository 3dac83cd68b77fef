/*
 * Shows a dialog whose buttons share the current channel on Twitter or Facebook. The share text
 * joins the PlayerManager channel name with a description given through setDescription before the
 * dialog is built. The link points to this app's Play Store page, derived from the package name.
 * Twitter opens a tweet URL through ACTION_VIEW, and Facebook goes through the SDK's ShareDialog.
 */
package com.telvomex.core.sharing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.share.model.ShareLinkContent;
import com.telvomex.core.R;
import com.telvomex.core.manager.PlayerManager;

public class ShareDialogFragment extends DialogFragment {

    public static ShareDialogFragment newInstance() {
        return new ShareDialogFragment();
    }

    /**
     * Held only in this field and not in the fragment arguments, so a fragment the system
     * recreates shows only the channel name.
     */
    private String description;

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null description becomes empty, so the text for a channel "News" is "News " with a
        // trailing space.
        if (description == null) {
            description = "";
        }
          LayoutInflater inflater = getActivity().getLayoutInflater();
            // A typed null parent inflates the layout without attaching it to a root; the
            // AlertDialog hosts it through setView.
            final ViewGroup nullParent = null;
            ViewGroup view = (ViewGroup) inflater.inflate(R.layout.dialog, nullParent);
            AlertDialog builderui = new AlertDialog.Builder(getActivity()).setView(view).create();
                // Read once at creation, so a channel change while the dialog is open does not
                // alter the text.
                String shareString =  PlayerManager.sharedInstance().getChannel().getName() + " " + description;
                String urlString = "http://play.google.com/store/apps/details?id=" + getActivity().getPackageName();

            View imageTwitter = view.findViewById(R.id.twitter);
                imageTwitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uri.encode percent-encodes spaces and '&', so the channel name cannot break
                    // the query string.
                    Uri uri = Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(shareString) + "&url=" + Uri.encode(urlString));
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
            });
            ImageView imageFacebook = (ImageView) view.findViewById(R.id.shareimageview);
            // Bound to this fragment and built once per dialog, then reused on every click.
            final com.facebook.share.widget.ShareDialog shareDialog = new com.facebook.share.widget.ShareDialog(this);
            imageFacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (com.facebook.share.widget.ShareDialog.canShow(ShareLinkContent.class)) {
                        // Unlike the text captured earlier, the image name is read from the
                        // current channel at click time; if canShow is false, the click does
                        // nothing.
                        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                .setImageUrl(Uri.parse("https://images.example/images/" + PlayerManager.sharedInstance().getChannel().getImagename()))
                                .setContentUrl(Uri.parse(urlString))
                                .setQuote(shareString)
                                .build();
                    shareDialog.show(linkContent);
                    }
                }
            });

        // The fragment shows and dismisses this AlertDialog.
        return builderui;
    }

}
