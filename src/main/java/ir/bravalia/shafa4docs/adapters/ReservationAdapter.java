/*
 * Binds each NodeLink reservation to a row inflated from one layout, showing the client name, the
 * date, the time range, the node caption and a coloured status badge. expandedPosition is the only
 * state shared between binding and clicks. A click stores the clicked row there, or resets it to
 * -1 when that row was already open, and then notifies the affected rows. Rebinding those rows is
 * what actually shows or hides the client details, so the field must be updated before the
 * notifications are made.
 */
package ir.bravalia.shafa4docs.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.bravalia.shafa4docs.PersianDigits;
import ir.bravalia.shafa4docs.R;
import ir.bravalia.shafa4docs.model.Category;
import ir.bravalia.shafa4docs.model.NodeLink;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one row per NodeLink, and at most one row shows its client details. expandedPosition -1
 * means nothing is expanded.
 */
public class ReservationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The empty list is only a starting value; the constructor replaces it with the caller's list,
     * and getItemCount and onBindViewHolder read that list.
     */
    private List<NodeLink> reservations = new ArrayList<>();
    private Context context;
    /**
     * Holds an adapter position, not an item, and only the row click listener changes it.
     */
    private int expandedPosition = -1;

    /**
     * Only the context and the list are kept; the categories and activity arguments are not
     * stored.
     */
    public ReservationAdapter(Context context, List<NodeLink> reservations, List<Category> categories, Activity activity) {
        this.reservations = reservations;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Row 0 gets type 0 and every other row type 1, but onCreateViewHolder ignores the type,
        // so both inflate the same layout.
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return reservations.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the returned view to the parent
        // itself.
        View v = LayoutInflater.from(context).inflate(R.layout.row_layout_reservation, parent, false);
        return new ReservationViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever returns a ReservationViewHolder, so this check passes for
        // every holder it created.
        if (holder instanceof ReservationViewHolder) {
            final ReservationViewHolder viewHolder = (ReservationViewHolder) holder;
            final NodeLink res = reservations.get(position);

            viewHolder.clientName.setText(Html.fromHtml("<b>" + "نام: " + "</b>" + res.clientName));

            viewHolder.dateText.setText(Html.fromHtml(PersianDigits.toPersianDigits("<b>" + "زمان رزرو: " + "</b>" + res.year + "/" + res.month + "/" + res.day)));
            // substring(0,5) keeps hours and minutes, so "08:30:00" shows as "08:30"; a time
            // shorter than five characters throws StringIndexOutOfBoundsException.
            viewHolder.timeText.setText(Html.fromHtml(PersianDigits.toPersianDigits("<b>" + "ساعت رزرو: " + "</b>" + res.fromTime.substring(0,5) + " - " + res.toTime.substring(0,5))));
            viewHolder.nodeText.setText(res.typeCaption +" "+res.nodeTitle);

            Drawable owel = context.getResources().getDrawable(R.drawable.owel);
            String msg;
            int color;
            // A null status throws NullPointerException in this string switch, and any status not
            // listed here falls to the green "reserved" case.
            switch (res.status) {
                case "CanceledByAdmin":
                    msg = context.getString(R.string.cancelled_by_admin);
                    color = 0xFFFC635D;
                    break;
                case "Canceled":
                    msg = context.getString(R.string.cancelled);
                    color = 0xFFEE903D;
                    break;
                case "Deprecated":
                    msg = context.getString(R.string.deprecated);
                    color = 0xFF757575;
                    break;
                default:
                    msg = context.getString(R.string.reserved);
                    color = 0xFF3BA757;
                    break;
            }
            // The badge drawable is tinted with the colour chosen above before it becomes the
            // status text background.
            owel.setColorFilter(color, PorterDuff.Mode.SRC);
            viewHolder.statusText.setBackground(owel);
            viewHolder.statusText.setText(msg);

            // A fresh listener replaces the old one on every bind, and it reads getAdapterPosition
            // at click time so the position stays correct after rows move.
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int clickedPosition = holder.getAdapterPosition();

                    if (expandedPosition == clickedPosition) {
                        // The item at the expandedPosition has been clicked, so collapse it.
                        // The expanded position is reset to -1
                        expandedPosition = -1;
                        // Notifying only this row makes RecyclerView rebind it, and that rebind
                        // hides its detail layout because expandedPosition is now -1.
                        notifyItemChanged(clickedPosition);
                    } else {
                        // Keep the old position so both the old and the new row are passed to notifyItemChanged.
                        int previousPosition = expandedPosition;
                        //change expandedPosition to current
                        expandedPosition = clickedPosition;
                        //collapse the previously expanded item
                        if (previousPosition != -1) {
                            // Example: row 2 is open and row 5 is clicked; rows 2 and 5 are both
                            // rebound, closing 2 and opening 5.
                            notifyItemChanged(previousPosition);
                        }
                        //expand current
                        notifyItemChanged(expandedPosition);
                    }
                }
            });

            // Recycled views keep their old visibility, so both branches must set it; without the
            // else branch a reused view could still show another client's details.
            if (position == expandedPosition) {
                viewHolder.clientDetailLayout.setVisibility(View.VISIBLE);
                //Expand the row
                viewHolder.phoneText.setText(Html.fromHtml("<b>" + "موبایل: " + "</b>" + PersianDigits.toPersianDigits(res.clientMobile)));
                viewHolder.nationalIdText.setText(Html.fromHtml("<b>" + "کدملی: " + "</b>" + PersianDigits.toPersianDigits(res.clientNationalId)));
                viewHolder.insuranceNumText.setText(Html.fromHtml("<b>" + "شماره بیمه: " + "</b>" + PersianDigits.toPersianDigits(res.insuranceNumber)));
                viewHolder.insuranceText.setText(Html.fromHtml("<b>" + "بیمه: " + "</b>" + res.insuranceName));
                viewHolder.amountLabelText.setText(Html.fromHtml("<b>" + "مبلغ پرداخت شده: " + "</b>"));
                // Any exception while converting or setting amountPaid is ignored, so the amount
                // view keeps whatever text it had before.
                try{
                    viewHolder.amountText.setText(Html.fromHtml(PersianDigits.toPersianDigits(res.amountPaid) + "<b>" + " ریال " + "</b>"));
                }catch (Exception e){
                }



            } else {
                // GONE rather than INVISIBLE removes the space, so a collapsed row shrinks back to
                // its summary height.
                viewHolder.clientDetailLayout.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Each findViewById lookup runs once per inflated row, and rebinds reuse the cached views.
     */
    private class ReservationViewHolder extends RecyclerView.ViewHolder {

        View rootView, clientDetailLayout;
        TextView nodeText, dateText, timeText, statusText, clientName,
                nationalIdText, insuranceText, insuranceNumText, phoneText,
                amountText, amountLabelText;


        ReservationViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            clientName = itemView.findViewById(R.id.client);
            nodeText = itemView.findViewById(R.id.res_node);
            dateText = itemView.findViewById(R.id.ft_date);
            statusText = itemView.findViewById(R.id.res_status);
            timeText = itemView.findViewById(R.id.ft_time);
            clientDetailLayout = itemView.findViewById(R.id.client_detail_layout);
            nationalIdText = itemView.findViewById(R.id.codemeli);
            insuranceText = itemView.findViewById(R.id.insurance);
            insuranceNumText = itemView.findViewById(R.id.insurance_num);
            phoneText = itemView.findViewById(R.id.phone);
            amountText = itemView.findViewById(R.id.amount);
            amountLabelText = itemView.findViewById(R.id.amounttext);

        }
    }

}
