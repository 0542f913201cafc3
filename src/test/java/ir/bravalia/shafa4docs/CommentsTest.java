/*
 * Checks the comment list and reply screens against the comments the server holds. Setup fetches
 * the comments JSON through ShafaDocApi with the cached credentials and waits for the callback;
 * each test then passes that string to CommentActivity in the comment extra, so the screens parse
 * exactly what the API returned. openComments and the row and text helpers read the shown text
 * back so whole rows can be compared as strings.
 */
package ir.bravalia.shafa4docs;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in holds three comments: Narges's (1404/3/24 10:15, published) with two replies,
 * Amir's (3/21 14:22, under review) and Leila's (3/17 21:03, published).
 */
public class CommentsTest extends ScreenTestSupport {

    String commentsJson;

    /** What MainActivity hands to the comments screen: the stand-in's answer as it came. */
    @Before
    public void fetchComments() {
        signIn();
        // Both callback paths set commentsJson, so the wait ends whichever way the request
        // answers; on error the list counts fail instead of hanging.
        ShafaDocApi.getCommentsOfDoc(context(), CredentialsLoader.getInstance().cachedValue, new ResultCallback<String>() {
            @Override
            public void onResult(String result) {
                commentsJson = result;
            }

            @Override
            public void onError(String result) {
                commentsJson = "error";
            }
        });
        waitFor(() -> commentsJson != null);
    }

    CommentActivity openComments() {
        return launch(CommentActivity.class, new Intent(context(), CommentActivity.class).putExtra("comment", commentsJson));
    }

    static View row(RecyclerView list, int position) {
        // Only positions with a bound view holder can be read this way; otherwise
        // findViewHolderForAdapterPosition returns null.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listShowsEachCommentWithStatusDateAndReplyCount() {
        RecyclerView list = openComments().findViewById(R.id.recyclerview);
        // All three comments are listed, the one under review included.
        assertEquals(3, list.getAdapter().getItemCount());

        assertEquals("نرگس صادقی\nمنتشر شده\nدکتر بسیار دقیق و صبور هستند.\nتاریخ: ۱۴۰۴/۳/۲۴\nساعت: ۱۰:۱۵\nمشاهده پاسخ\u200cها (۲)\n", texts(row(list, 0)));
        assertEquals("امیر جعفری\nدرحال بررسی\nزمان انتظار در مطب زیاد بود.\nتاریخ: ۱۴۰۴/۳/۲۱\nساعت: ۱۴:۲۲\n",
                texts(row(list, 1)));
        assertEquals("لیلا نوری\nمنتشر شده\nاز درمان راضی بودم.\nتاریخ: ۱۴۰۴/۳/۱۷\nساعت: ۲۱:۰۳\n",
                texts(row(list, 2)));
    }

    @Test
    public void repliesRowOpensTheRepliesUnderTheirComment() {
        CommentActivity comments = openComments();
        // The reply-count row of the first comment, the only one with replies, opens the replies.
        row(comments.findViewById(R.id.recyclerview), 0).findViewById(R.id.comments_reply_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = nextStarted(comments);
        assertEquals(CommentsReplyActivity.class.getName(), opened.getComponent().getClassName());
        // The tap started a single activity.
        assertNull(nextStarted(comments));
        // Launching with the intent that was started gives the reply screen the same extras the
        // list sent.
        CommentsReplyActivity reply = launch(CommentsReplyActivity.class, opened);

        // The reply screen puts the family name first, the reverse of the list row.
        assertEquals("صادقی نرگس", text(reply, R.id.txt_comment_reply_name));
        assertEquals("دکتر بسیار دقیق و صبور هستند.", text(reply, R.id.txt_comment_reply_msg));
        assertEquals("منتشر شده", text(reply, R.id.txt_comment_reply_status));
        assertEquals("۱۴۰۴/۳/۲۴", text(reply, R.id.txt_comment_reply_date));
        // The detail time keeps seconds, while list rows show only hours and minutes.
        assertEquals("۱۰:۱۵:۳۰", text(reply, R.id.txt_comment_reply_time));

        RecyclerView list = reply.findViewById(R.id.replies_recyclerview);
        assertEquals(2, list.getAdapter().getItemCount());
        // Replies use the same row text as comments but never a reply-count line.
        assertEquals("محمد رستمی\nمنتشر شده\nسپاس از لطف شما.\nتاریخ: ۱۴۰۴/۳/۲۵\nساعت: ۰۸:۰۵\n", texts(row(list, 0)));
        assertEquals("نرگس صادقی\nدرحال بررسی\nخواهش می\u200cکنم، موفق باشید.\nتاریخ: ۱۴۰۴/۳/۲۵\nساعت: ۱۹:۴۰\n",
                texts(row(list, 1)));
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
