/*
 * Binds a list of Reservation objects to comment rows. Each row shows a status chosen by
 * isCanceled, a Persian-calendar date and a time parsed from getPhone, a name line from getName
 * and getAmount, the text from getNodeName, and a reply link that appears only when getAttachments
 * has entries. Tapping the reply link passes the row's current adapter position to the
 * OnReplyClickListener given at construction. The list reference is stored as given, so the caller
 * must notify the adapter after changing it.
 */
package ir.bravalia.shafa4docs.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.bravalia.shafa4docs.PersianDate;
import ir.bravalia.shafa4docs.PersianDigits;
import ir.bravalia.shafa4docs.R;
import ir.bravalia.shafa4docs.model.Reservation;

import java.util.List;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.CommentViewHolder> {

    /**
     * Read on every bind and every count call; the list is not copied.
     */
    private List<Reservation> comments;
    private Context context;
    private OnReplyClickListener listener;


    public CommentsAdapter(List<Reservation> comments, Context context , OnReplyClickListener listener){
        this.comments =comments;
        this.context = context;
        this.listener = listener;

    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        CommentViewHolder holder = new CommentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_layout_comment,parent,false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final CommentViewHolder holder, int position) {
        final Reservation curr = comments.get(position);
        int replyCount;
        // A null getAttachments counts as zero replies, so the reply layout is hidden instead of
        // throwing.
        if (curr.getAttachments() != null){
            replyCount = curr.getAttachments().length();
        }else {
            replyCount = 0;
        }

        // Visibility is set in both branches because holders are recycled. Without the else, a row
        // could keep the reply link of an earlier row.
        if (replyCount > 0){
            holder.replyLayout.setVisibility(View.VISIBLE);
            holder.replyCountText.setText("مشاهده پاسخ\u200cها (" + PersianDigits.toPersianDigits(String.valueOf(replyCount)) + ")");
        }else{
            holder.replyLayout.setVisibility(View.GONE);
        }

        // Both the background and the label depend only on isCanceled. True picks the enable
        // drawable and the first label.
        holder.statusText.setBackground(curr.isCanceled()? context.getResources().getDrawable(R.drawable.comments_enable_status) : context.getResources().getDrawable(R.drawable.comments_disable_status));
        holder.statusText.setText(curr.isCanceled()? "منتشر شده" : "درحال بررسی");


        // The value must contain a "T" and at least five characters after it. For a time part of
        // "14:30:00", substring(0,5) keeps "14:30". A value without "T" throws at splits[1].
        String dateTime = curr.getPhone();

        String[] splits = dateTime.split("T");
        String[] date = splits[0].split("-");
        String time = splits[1].substring(0,5);

        PersianDate persianDate = new PersianDate();
        // The Gregorian year, month and day go to PersianDate, and its parts are joined as plain
        // ints, so a month of 3 prints as "3", not "03".
        persianDate.setGregorian(Integer.parseInt(date[0]), Integer.parseInt(date[1]),Integer.parseInt(date[2]));
        int year = persianDate.getYear();
        int month = persianDate.getMonth();
        int day = persianDate.getDay();
        String persianDateText = year + "/" + month + "/" + day;

        holder.dateText.setText("تاریخ: " + PersianDigits.toPersianDigits(persianDateText));
        holder.timeText.setText("ساعت: " + PersianDigits.toPersianDigits(time));


        // The name and the amount are joined with one space.
        holder.nameText.setText(curr.getName() + " " + curr.getAmount());
        holder.messageText.setText(curr.getNodeName());

        // A new listener replaces the one left from the holder's previous row on each bind.
        holder.replyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is taken from holder.getAdapterPosition() at click time rather than the bind
                // position.
                listener.onReplyClick(holder.getAdapterPosition());
            }
        });

    }


    @Override
    public int getItemCount() {
        return comments.size();
    }


    class CommentViewHolder extends RecyclerView.ViewHolder{

        LinearLayout replyLayout;
        TextView dateText, messageText, nameText, statusText, timeText, replyCountText;

        CommentViewHolder(View view){
            super(view);

            replyLayout = view.findViewById(R.id.comments_reply_layout);
            dateText = view.findViewById(R.id.txt_comment_date);
            messageText = view.findViewById(R.id.txt_comment_msg);
            nameText = view.findViewById(R.id.txt_comment_name);
            statusText = view.findViewById(R.id.txt_comment_status);
            timeText = view.findViewById(R.id.txt_comment_time);
            replyCountText = view.findViewById(R.id.txt_reply_counts);
        }
    }

    /**
     * The position comes from getAdapterPosition, which is RecyclerView.NO_POSITION (-1) when the
     * row is no longer in the adapter.
     */
    public interface OnReplyClickListener {
        void onReplyClick(int position);
    }

}
