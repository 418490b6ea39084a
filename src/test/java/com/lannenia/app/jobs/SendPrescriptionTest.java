/*
 * Drives the prescription order screen end to end: a user is signed in, Home opens the order
 * screen through drawer item 4, a photo is picked and sent, and the outgoing mail is read back
 * from the server's mail list. The send helper returns that mail and leaves the save question
 * showing, so each test then picks save (btn_ok) or discard (btn_cancel). The daily limit sits in
 * the ORDERS preferences as a count plus a date string, which the second test seeds and rewinds to
 * reach the limit and the next day.
 */
package com.lannenia.app.jobs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import com.lannenia.app.AppTestBase;
import com.lannenia.app.R;
import com.lannenia.app.activities.EmailSenderActivity;
import com.lannenia.app.activities.HomeActivity;
import com.lannenia.app.database.QueryHelper;
import com.lannenia.app.utils.Helper;
import com.lannenia.stubserver.SmtpReceiver;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A photo of a prescription is mailed with the user's details, then saved as a record or
 * deleted; at most 10 orders a day.
 */
public class SendPrescriptionTest extends AppTestBase {

    @Test
    public void mailsPrescriptionThenSavesOrDeletesIt() throws Exception {
        // The returned id is needed later to fetch this user's server records, and the mobile
        // number reappears in the mail body.
        String id = signedInUser("03001414001");
        HomeActivity home = launch(HomeActivity.class, new Intent());
        // Position 4 is the same drawer item that the limit test clicks by hand.
        EmailSenderActivity sender = launch(EmailSenderActivity.class, MyFilesTest.openFromDrawer(home, 4));
        // Instructions, as wide as the screen, then the picker; no photo picked yet.
        assertEquals(sender.getWindow().getDecorView().getWidth(), ShadowDialog.getLatestDialog().getWindow().getDecorView().getWidth());
        // Dismisses the instructions, then idles the main looper so the picker dialog that follows
        // is showing before it is cancelled.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling the picker leaves no photo, so the submit below has to show the
        // select_prescription message instead of sending.
        ShadowDialog.getLatestDialog().cancel();
        sender.findViewById(R.id.btn_submit).performClick();
        assertEquals(context.getString(R.string.select_prescription), dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();

        // Reopens the picker, because send picks its photo in the picker that is showing.
        sender.findViewById(R.id.btn_change).performClick();
        SmtpReceiver.ReceivedMail mail = send(sender, "Two packs of each");
        assertEquals("Prescription order from ann@mail.example", mail.subject);
        // Mail line ends arrive as CRLF, so they are turned into plain newlines before the
        // multi-line contains check.
        String body = mail.body.replace("\r\n", "\n");
        // The body layout is name, email and mobile, a blank line, then the note.
        assertTrue(body, body.contains("Name: Ann Lee\nEmail: ann@mail.example\nMobile: 03001414001\n\nNote: Two packs of each"));
        // The single attachment name is the key that ties the mail, the server record and the
        // files on the device together.
        assertEquals(1, mail.attachmentNames.size());
        // Save: uploaded as a prescription record and kept on the device.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // The save step runs in the background, so the server is only read once the screen has
        // finished.
        waitFor(sender::isFinishing);
        JsonObject record = MyFilesTest.serverRecords(id, "Prescription").get(0).getAsJsonObject();
        assertEquals(mail.attachmentNames.get(0), record.get("image_file").getAsString());
        assertEquals("Two packs of each", record.get("notes").getAsString());
        assertEquals(1, new QueryHelper(context).getRequiredMedicalRecordsList("Prescription").size());

        // A second order, not saved: its files are deleted.
        EmailSenderActivity second = launch(EmailSenderActivity.class, MyFilesTest.openFromDrawer(home, 4));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        String name = send(second, "").attachmentNames.get(0);
        // Cancel answers no to the save question, which finishes the screen and removes the photo.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertTrue(second.isFinishing());
        // Both the full image and its thumbnail are located by the attachment name, each under its
        // own folder string.
        assertFalse(new File(Helper.getFilename(context, context.getString(R.string.folderImages), name)).exists());
        assertFalse(new File(Helper.getFilename(context, context.getString(R.string.folderThumbnails), name)).exists());
        // The server still holds only the first, saved record.
        assertEquals(1, MyFilesTest.serverRecords(id, "Prescription").size());
        // The count is 2 although only one order was saved, so the counter goes up on each send,
        // not on each save.
        assertEquals(2, context.getSharedPreferences("ORDERS", Context.MODE_PRIVATE).getInt("orders", 0));
    }

    @Test
    public void theEleventhOrderOfADayShowsTheLimit() throws Exception {
        signedInUser("03001414002");
        // The date is formatted with the app's own dateFormat pattern so that the stored string
        // equals the one the app compares against.
        String today = Helper.getDateFormatCalender(context.getString(R.string.dateFormat), Calendar.getInstance());
        // Seeding 9 for today means the send below is the tenth order. commit writes at once,
        // before any screen reads the preferences.
        context.getSharedPreferences("ORDERS", Context.MODE_PRIVATE).edit()
                .putInt("orders", 9).putString("ordersDate", today).commit();
        HomeActivity home = launch(HomeActivity.class, new Intent());
        EmailSenderActivity tenth = launch(EmailSenderActivity.class, MyFilesTest.openFromDrawer(home, 4));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        send(tenth, "tenth");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();

        // The drawer item is clicked by hand here, so the test can check that no screen starts.
        home.findViewById(R.id.img_btn_menu).performClick();
        ListView menu = home.findViewById(R.id.lv_menu);
        menu.performItemClick(null, 4, 4);
        // Half a second of main-looper time lets the drawer's delayed handling run before the
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(context.getString(R.string.limit_exceeded), dialogMessage());
        // With 10 orders already today, the eleventh is refused and nothing is launched.
        assertNull(shadowOf(home).getNextStartedActivity());

        // The next day the count starts again.
        Calendar yesterday = Calendar.getInstance();
        // Only the date is rewound; the count stays at 10.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        context.getSharedPreferences("ORDERS", Context.MODE_PRIVATE).edit()
                .putString("ordersDate", Helper.getDateFormatCalender(context.getString(R.string.dateFormat), yesterday)).commit();
        // The screen opens although the count is 10, because the stored date is no longer today.
        EmailSenderActivity nextDay = launch(EmailSenderActivity.class, MyFilesTest.openFromDrawer(home, 4));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        send(nextDay, "next day");
        // The count is 1, not 11: a stale date restarts the count, and this send is the first of
        // the new day.
        assertEquals(1, context.getSharedPreferences("ORDERS", Context.MODE_PRIVATE).getInt("orders", 0));
    }

    /** Picks a photo in the shown picker, types the notes, sends, waits for the save question; the mail. */
    private SmtpReceiver.ReceivedMail send(EmailSenderActivity sender, String notes) throws Exception {
        // Picks an 800 by 600 image.
        MyFilesTest.pickImage(sender, sender.getSupportFragmentManager(), 800, 600);
        ((EditText) sender.findViewById(R.id.ed_notes)).setText(notes);
        // Notes how many mails exist before submitting, so the return below yields the mail this
        // submit added and not an earlier one.
        int sent = SERVER.mails().size();
        sender.findViewById(R.id.btn_submit).performClick();
        String question = context.getString(R.string.save_message);
        // The latest dialog may not use the message layout, so message can be null; contentEquals
        // compares the shown CharSequence with the save question.
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView message = dialog.findViewById(R.id.txt_dialog_message);
            return dialog.isShowing() && message != null && question.contentEquals(message.getText());
        });
        return SERVER.mails().get(sent);
    }
}
