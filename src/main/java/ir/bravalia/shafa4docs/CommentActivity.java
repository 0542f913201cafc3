/*
 * Shows a list of comments parsed from a JSON array string passed in the launching intent's
 * "comment" extra, and opens a reply screen for the comment whose reply action is tapped. onCreate
 * sets up the toolbar, finds the list view and stores the extra before calling loadComments, which
 * needs both. Each array element becomes a Reservation whose setters hold the comment fields.
 */
package ir.bravalia.shafa4docs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import ir.bravalia.shafa4docs.adapters.CommentsAdapter;
import ir.bravalia.shafa4docs.model.Reservation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends android.support.v7.app.AppCompatActivity {

    private void loadComments() {
        try {
            // Kept final so the reply listener can read it later; because comments are added in
            // array order, an adapter position is also an index into this array. A malformed
            // string or missing key jumps to the catch below before any adapter is set, so the
            // list shows nothing.
            final JSONArray comment_jsonArray = new JSONArray(commentJson);
            for (int i = 0; i < comment_jsonArray.length(); i++) {
                JSONObject object = comment_jsonArray.getJSONObject(i);
                Reservation comment = new Reservation();
                // The Reservation setters are used as slots: name holds client_name, amount
                // client_family, phone comment_date, node name comment_msg, timestamp the id.
                comment.setName(object.getString("client_name"));
                comment.setAmount(object.getString("client_family"));
                comment.setPhone(object.getString("comment_date"));
                comment.setNodeName(object.getString("comment_msg"));
                comment.setTimestamp(object.getLong("id"));
                comment.setAttachments(object.getJSONArray("replies"));
                comment.setCanceled(object.getBoolean("comment_status"));
                comments.add(comment);
            }
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(new CommentsAdapter(comments, CommentActivity.this, new CommentsAdapter.OnReplyClickListener() {
                @Override
                public void onReplyClick(int position) {
                    try {
                        // Sends the whole comment object, including its own "replies" array, as
                        // text for CommentsReplyActivity to parse.
                        String reply_json = String.valueOf(comment_jsonArray.getJSONObject(position));
                        Intent reply_intent = new Intent(CommentActivity.this, CommentsReplyActivity.class);
                        reply_intent.putExtra("replies", reply_json);
                        startActivity(reply_intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }));
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    List<Reservation> comments = new ArrayList<>();
    RecyclerView recyclerView;
    String commentJson = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextAppearance(this.getApplicationContext(), R.style.HeaderTitleStyle);
        toolbar.setTitle("نظرات");
        setSupportActionBar(toolbar);
        recyclerView = findViewById(R.id.recyclerview);
        commentJson = getIntent().getStringExtra("comment");
        loadComments();
    }
}
