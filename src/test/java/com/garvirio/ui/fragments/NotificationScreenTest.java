/*
 * Sends a chat message, then switches the device user to designer 102 and checks that designer's
 * notification screen. Page 0 lists server alerts. Page 1 lists recent conversations, where a
 * swipe deletes one and undo restores it, both reflected in Firebase, and a tap opens the chat.
 * ChatTest.device is called before each side acts.
 */
package com.garvirio.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.garvirio.AppTestCase;
import com.garvirio.R;
import com.garvirio.gcm.ChatTest;
import com.garvirio.model.Designer;
import com.garvirio.ui.activity.ChatActivity;
import com.garvirio.ui.activity.NotificationMessageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

public class NotificationScreenTest extends AppTestCase {

    @Test
    public void serverMessagesAndConversations() throws Exception {
        ChatTest.device(app, 0);
        Designer omar = new Designer();
        omar.setUser_id(102);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(app, ChatActivity.class).putExtra("designer", omar)).setup().get();
        ((EditText) chat.findViewById(R.id.etChat)).setText("Do you ship to Jeddah?");
        // Sending writes the conversation entry that the receiver's screen lists below.
        ChatTest.click(chat, R.id.ivSend);

        ChatTest.device(app, 102);
        // The screen is built after the device switch, so it loads data for user 102.
        NotificationMessageActivity screen = Robolectric.buildActivity(NotificationMessageActivity.class).setup().get();
        RecyclerView alerts = screen.findViewById(R.id.recycler_view);
        waitFor(() -> alerts.getAdapter().getItemCount() == 2);
        // The adapter count and the laid-out row count are awaited separately, because items can
        // arrive before the rows are laid out.
        waitFor(() -> alerts.getChildCount() == 2);
        assertEquals("Designers with recent uploads show in the Last Week list.",
                ((TextView) alerts.getChildAt(0).findViewById(R.id.txt_content)).getText().toString());
        // The alert's timestamp starts with "Yesterday ", and the first 10 characters keep just
        // that word and its space.
        assertEquals("Yesterday ", ((TextView) alerts.getChildAt(0).findViewById(R.id.txt_timestamp)).getText().toString().substring(0, 10));

        ((ViewPager) screen.findViewById(R.id.view_pager)).setCurrentItem(1);
        RecyclerView users = screen.findViewById(R.id.rcUsers);
        waitFor(() -> users.getChildCount() == 1);
        assertEquals("Do you ship to Jeddah?", ((TextView) users.getChildAt(0).findViewById(R.id.tvMessage)).getText().toString());

        // Swipe the conversation away, then undo.
        ItemTouchHelper swipe = null;
        // ItemTouchHelper registers itself as an item decoration, so the loop finds it among the
        // list's decorations.
        for (int i = 0; i < users.getItemDecorationCount(); i++) {
            if (users.getItemDecorationAt(i) instanceof ItemTouchHelper) swipe = (ItemTouchHelper) users.getItemDecorationAt(i);
        }
        // The callback sits in the private androidx field mCallback, read by reflection so that
        // onSwiped can be called directly as a left swipe would. A rename of that field breaks
        // this lookup.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(swipe)).onSwiped(users.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        waitFor(() -> users.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txtNoUsers).getVisibility());
        // A swipe does not delete the Firebase entry at RECENTCHAT/102/501. It sets isdeleted to
        // "1", and undo sets it back to "0".
        assertEquals("1", ChatTest.value("RECENTCHAT/102/501").get("isdeleted"));
        waitFor(() -> screen.findViewById(com.google.android.material.R.id.snackbar_action) != null);
        // Undo is the snackbar action button, which appears after the swipe and so is awaited
        // first.
        screen.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        waitFor(() -> users.getAdapter().getItemCount() == 1);
        assertEquals("0", ChatTest.value("RECENTCHAT/102/501").get("isdeleted"));

        // Tapping it opens the chat.
        waitFor(() -> users.getChildCount() == 1);
        users.getChildAt(0).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
    }
}
