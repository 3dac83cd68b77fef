/*
 * Opens PlayerActivity for channel 101 and works the controls of the player screen, then checks
 * when the share dialog comes back. The first test goes from the loading animation to playing,
 * then through the stream metadata, favourite, volume, pause, the carousel and both share targets.
 * Each step reads its state back from the player manager, the channel DAO, the audio manager or
 * the next started activity. The second test stores a last-dialog time just either side of twelve
 * days ago and expects the dialog only past that mark, after which the stored time is reset.
 */
package com.telvomex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telvomex.core.activities.PlayerActivity;
import com.telvomex.core.adapters.ChannelsHorizontalAdapter;
import com.telvomex.core.manager.PlayerManager;
import com.telvomex.core.sync.DB;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;

/** The player screen. */
public class PlayerTest extends AppTest {

    @Test
    public void playsShowsTheStreamTitleAndArtistTogglesFavouriteVolumePauseSwitchesAndShares() {
        startHome();
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(app, PlayerActivity.class).putExtra("id", 101L)).create();
        PlayerActivity player = controller.get();
        ImageView playButton = (ImageView) player.findViewById(R.id.playimageview);
        assertTrue(playButton.getBackground() instanceof AnimationDrawable);
        controller.start().resume().visible();
        waitFor("the stream to play",
                () -> PlayerManager.sharedInstance().playerStatus() == PlayerManager.PlayerStatus.INPLAY);
        // Once the stream is INPLAY, the button switches to the stop drawable.
        assertEquals(R.drawable.stop, resourceOf(playButton.getBackground()));

        TextView description = (TextView) player.findViewById(R.id.description);
        // The description is the channel name, " - ", then the stream title from the metadata.
        waitFor("the stream title", () -> description.getText().toString()
                .equals("Riyadh FM - Nora Halim Morning Over Riyadh"));
        // melody going INVISIBLE is taken as the sign that the artist image has loaded.
        waitFor("the artist image",
                () -> player.findViewById(R.id.melody).getVisibility() == View.INVISIBLE);

        player.findViewById(R.id.favoriteselect).performClick();
        // The favourite toggle writes 1 to the stored channel at once and swaps the icon to the
        // active drawable.
        assertEquals(1, (int) DB.sharedInsance().getDaoSession().getChannelDao().load(101L).getIsFavorite());
        assertEquals(R.drawable.favorites_active, resourceOf(player.findViewById(R.id.favorite).getBackground()));

        SeekBar volume = (SeekBar) player.findViewById(R.id.seekbar);
        // At full volume the icon is the plain volume drawable. At 0 the music stream volume drops
        // to 0 and the icon becomes volume_mute.
        volume.setProgress(volume.getMax());
        assertEquals(R.drawable.volume, resourceOf(player.findViewById(R.id.volumeimageview).getBackground()));
        volume.setProgress(0);
        assertEquals(0, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
                .getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.volume_mute, resourceOf(player.findViewById(R.id.volumeimageview).getBackground()));

        player.findViewById(R.id.play).performClick();
        // Tapping play on a playing stream pauses it, leaving status INSTOP and the play drawable.
        assertEquals(PlayerManager.PlayerStatus.INSTOP, PlayerManager.sharedInstance().playerStatus());
        assertEquals(R.drawable.play, resourceOf(playButton.getBackground()));

        RecyclerView carousel = (RecyclerView) player.findViewById(R.id.recycleview);
        // RecyclerView creates its child views only when laid out, so the carousel is measured and
        // laid out at 4000 by 300 pixels, wide enough to hold the row for channel 103.
        carousel.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        carousel.layout(0, 0, 4000, 300);
        for (int i = 0; i < carousel.getChildCount(); i++) {
            ChannelsHorizontalAdapter.ViewHolder holder =
                    (ChannelsHorizontalAdapter.ViewHolder) carousel.getChildViewHolder(carousel.getChildAt(i));
            if (holder.channel.getId() == 103L) {
                holder.itemView.performClick();
            }
        }
        // Tapping the carousel row for 103 switches playback to Dammam Waves.
        assertEquals("Dammam Waves", PlayerManager.sharedInstance().getChannel().getName());

        player.findViewById(R.id.share).performClick();
        // idle() lets the share dialog fragment attach before it is looked up by the tag dialog1.
        idle();
        DialogFragment share = (DialogFragment) player.getFragmentManager().findFragmentByTag("dialog1");
        share.getDialog().findViewById(R.id.twitter).performClick();
        Intent tweet = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        // The tweet text begins with the URL-encoded channel name, so its space becomes %20.
        assertTrue(tweet.getDataString().startsWith("https://twitter.com/intent/tweet?text=Dammam%20Waves"));
        share.getDialog().findViewById(R.id.shareimageview).performClick();
        // The other share target opens the share SDK's own activity.
        nextActivity(com.facebook.FacebookActivity.class);
    }

    @Test
    public void theShareDialogComesBackAfterTwelveDays() {
        startHome();
        // day is 86,400,000 ms.
        long day = 24 * 3600 * 1000L;
        app.getSharedPreferences("lastShareDialog", 0).edit()
                .putLong("time", new Date().getTime() - 12 * day + 60000).apply();
        PlayerActivity early = play(101L);
        idle();
        assertNull(early.getFragmentManager().findFragmentByTag("dialog1"));

        app.getSharedPreferences("lastShareDialog", 0).edit()
                .putLong("time", new Date().getTime() - 12 * day - 60000).apply();
        PlayerActivity due = play(102L);
        idle();
        assertNotNull(due.getFragmentManager().findFragmentByTag("dialog1"));
        // Showing the dialog stores a new time, which falls within the last day.
        assertTrue(new Date().getTime() - app.getSharedPreferences("lastShareDialog", 0).getLong("time", 0) < day);
    }
}
