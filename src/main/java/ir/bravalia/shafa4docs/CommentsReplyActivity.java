/*
 * Shows one comment with its replies, taken from a single comment object received as JSON in the
 * "replies" extra. onCreate stores the context and binds the views before reading the extra and
 * calling showReply, because showReply writes to those views and uses the context. showReply fills
 * the header with name, status, message, date and time, then lists each entry of the object's
 * "replies" array through CommentsAdapter. A JSON error stops it where it fails, leaving the later
 * views unset.
 */
package ir.bravalia.shafa4docs;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import ir.bravalia.shafa4docs.adapters.CommentsAdapter;
import ir.bravalia.shafa4docs.model.Reservation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsReplyActivity extends android.support.v7.app.AppCompatActivity {

    RecyclerView repliesRecyclerView;
    TextView nameTextView;
    TextView statusTextView;
    TextView dateTextView;
    TextView timeTextView;
    TextView messageTextView;
    String repliesJson;
    Context context;
    List<Reservation> replyComments = new ArrayList<>();
    JSONArray replies;

    private void showReply(){
        try {
            JSONObject jsonObject = new JSONObject(repliesJson);
            nameTextView.setText(jsonObject.getString("client_family") + " " + jsonObject.getString("client_name"));
            // comment_status picks one of two labels here and one of two backgrounds below.
            statusTextView.setText(jsonObject.getBoolean("comment_status") ? "منتشر شده" : "درحال بررسی");
            messageTextView.setText(jsonObject.getString("comment_msg"));
            statusTextView.setBackground(jsonObject.getBoolean("comment_status") ? context.getResources().getDrawable(R.drawable.comments_enable_status) : context.getResources().getDrawable(R.drawable.comments_disable_status));
            // date and time are separated by "T"
            String[] comment_date = jsonObject.getString("comment_date").split("T");
            // comment_date must contain a "T", with a year-month-day part before it whose pieces
            // parse as integers.
            String[] dateParts = comment_date[0].split("-");
            // Drops the last seven characters of the time part, e.g. "10:05:30.123456" (15
            // characters) becomes "10:05:30"; a time part shorter than seven characters cannot be
            // cut this way.
            String comment_time = comment_date[1].substring(0, comment_date[1].length() - 7);
            PersianDate persianCalendar = new PersianDate();
            // The shown date is built from the year, month and day persianCalendar returns after
            // it is given the Gregorian parts.
            persianCalendar.setGregorian(Integer.parseInt(dateParts[0]), Integer.parseInt(dateParts[1]), Integer.parseInt(dateParts[2]));
            String date = persianCalendar.getYear() + "/" + persianCalendar.getMonth() + "/" + persianCalendar.getDay();
            dateTextView.setText(PersianDigits.toPersianDigits(date));
            timeTextView.setText(PersianDigits.toPersianDigits(comment_time));
            // Each reply is mapped into the same Reservation slots as in CommentActivity, except
            // that no attachments are set.
            replies = jsonObject.getJSONArray("replies");
            for(int i = 0; i < replies.length(); i++){
                JSONObject reply = replies.getJSONObject(i);
                Reservation replyComment = new Reservation();
                replyComment.setName(reply.getString("client_name"));
                replyComment.setAmount(reply.getString("client_family"));
                replyComment.setPhone(reply.getString("comment_date"));
                replyComment.setNodeName(reply.getString("comment_msg"));
                replyComment.setTimestamp(reply.getLong("id"));
                replyComment.setCanceled(reply.getBoolean("comment_status"));
                replyComments.add(replyComment);
            }
            repliesRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            // The listener is empty, so tapping reply inside this list does nothing.
            repliesRecyclerView.setAdapter(new CommentsAdapter(replyComments, context, new CommentsAdapter.OnReplyClickListener() {
                @Override
                public void onReplyClick(int position) {}
            }));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void bindViews(){
        repliesRecyclerView = findViewById(R.id.replies_recyclerview);
        dateTextView = findViewById(R.id.txt_comment_reply_date);
        messageTextView = findViewById(R.id.txt_comment_reply_msg);
        nameTextView = findViewById(R.id.txt_comment_reply_name);
        statusTextView = findViewById(R.id.txt_comment_reply_status);
        timeTextView = findViewById(R.id.txt_comment_reply_time);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments_reply);
        context = this;
        bindViews();
        repliesJson = getIntent().getStringExtra("replies");
        showReply();
    }
}
