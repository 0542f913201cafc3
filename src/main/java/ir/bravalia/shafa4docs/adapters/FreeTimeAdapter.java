/*
 * Shows a doctor's free-time slots in a RecyclerView, either as read-only cards or as editable
 * rows, depending on editMode. setMode switches every row at once: getItemViewType returns the
 * mode for every position, so onCreateViewHolder builds the matching holder type. Read cards
 * report taps through OnFreeTimeEditListener. In edit rows, the save, cancel and delete buttons
 * start chains of click, confirm, result and refresh listeners that call ShafaDocApi and then
 * change freeTimes in place. The hour and minute label arrays are shared by the spinners, the
 * validation and the code that builds the HH:MM strings sent to the server.
 */
package ir.bravalia.shafa4docs.adapters;

import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import ir.bravalia.shafa4docs.CalendarActivity;
import ir.bravalia.shafa4docs.PersianDigits;
import ir.bravalia.shafa4docs.R;
import ir.bravalia.shafa4docs.model.FreeTime;

import java.util.List;

public class FreeTimeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared with the listener chains, which read and change items in place at the index taken
     * from holder.getAdapterPosition().
     */
    public List<FreeTime> freeTimes;
    //context
    CalendarActivity activity;
    //listeners
    private OnFreeTimeEditListener listener;
    //SpinnerAdapters
    private ArrayAdapter hourAdapter;
    /**
     * Both array adapters are built once in the constructor. Every edit row's spinners reuse them:
     * hourAdapter for the two hour spinners and minuteAdapter for the two minute spinners.
     */
    private ArrayAdapter minuteAdapter;

    //Spinner values
    static final String[] hourOptions = {"۰۸","۰۹","۱۰","۱۱","۱۲","۱۳","۱۴","۱۵","۱۶","۱۷","۱۸","۱۹","۲۰","۲۱","۲۲"};
    /**
     * Both arrays are in ascending order, which lets SaveClickListener compare times by spinner
     * position. Labels run from 08 to 22 for hours and in quarter steps for minutes. A slot time
     * outside these values finds no matching selection when bound.
     */
    static final String[] minuteOptions = {"۰۰","۱۵","۳۰","۴۵"};

    // 0 shows the read-only rows, any other value the edit rows
    private int editMode = 0;


    /**
     * The list reference is stored, not copied, so changes that the listener chains make to it
     * appear after notifyDataSetChanged.
     */
    public FreeTimeAdapter(List<FreeTime> freeTimes, CalendarActivity context, OnFreeTimeEditListener listener) {

        this.freeTimes = freeTimes;
        this.activity = context;
        this.listener = listener;

        hourAdapter =new ArrayAdapter<>(activity, R.layout.spinner_layout, hourOptions);
        minuteAdapter = new ArrayAdapter<>(activity, R.layout.spinner_layout, minuteOptions);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType equals editMode: 0 inflates the read-only card and any other value inflates the
        // editable row.
        if (viewType == 0)
            return new ReadViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_layout_free_time, parent, false));
        else
            return new EditViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_layout_free_times_edit, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // The cast below relies on onCreateViewHolder having built an EditViewHolder for this same
        // non-zero type.
        if(editMode!=0){
            //time of spinner positions
            int initHourPos = 0, initMinPos=0;
            //time to spinner positions
            int lastHourPos = 0, lastMinPos = 0;

            final FreeTime freeTime = freeTimes.get(position);
            final EditViewHolder editHolder = (EditViewHolder) holder;

            // The listener is set before setChecked, so that when setChecked changes the state,
            // the label is rewritten to match. Each bind replaces the listener of a recycled
            // holder.
            editHolder.statusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    //rename the text of this switch
                    ((EditViewHolder) holder).statusSwitch.setText(isChecked ? "فعال" : "غیرفعال");
                }
            });

            //fill the content of row
            editHolder.statusSwitch.setChecked(freeTime.status);
            // Capacity is shown in Persian digits. Integer.parseInt in the save path accepts these
            // Unicode digits, so "۱۲" reads back as 12.
            editHolder.capacityEdit.setText(PersianDigits.toPersianDigits(""+freeTime.capacity));
            editHolder.descriptionEdit.setText(freeTime.description);
            //set adapter to spinners
            editHolder.fromHourSpinner.setAdapter(hourAdapter);
            // All four spinners get the shared adapters before any selection is set, since
            // setSelection indexes into the adapter's items.
            editHolder.toHourSpinner.setAdapter(hourAdapter);
            editHolder.toMinuteSpinner.setAdapter(minuteAdapter);
            editHolder.fromMinuteSpinner.setAdapter(minuteAdapter);

            //define listeners
            editHolder.saveButton.setOnClickListener(new SaveClickListener(this, editHolder, holder));
            // New listener objects are created on each bind. They find their item at click time
            // through holder.getAdapterPosition(), not through the position bound here.
            editHolder.cancelButton.setOnClickListener(new CancelClickListener(this, editHolder, holder));
            editHolder.deleteButton.setOnClickListener(new DeleteClickListener(this, editHolder, holder));

            //make the starting positions
            //hours
            for (int i = 0; i< hourOptions.length; i++){

                // Each label is converted to English digits so it can match the stored times.
                String conversion = PersianDigits.toEnglishDigits(hourOptions[i]);
                // The times must be in HH:MM form with at least five characters, or substring
                // throws. For example, timeOf "09:30" gives "09", which matches index 1, so 09 is
                // selected.
                if(conversion.equals(freeTime.timeOf.substring(0,2))){
                    initHourPos = i;
                    editHolder.fromHourSpinner.setSelection(initHourPos);
                }
                if(conversion.equals(freeTime.timeTo.substring(0,2))){
                    lastHourPos = i;
                    editHolder.toHourSpinner.setSelection(lastHourPos);
                }
            }

            //minutes
            for(int i = 0; i<minuteOptions.length; i++){
                String conversion = PersianDigits.toEnglishDigits(minuteOptions[i]);
                // substring(3,5) takes the minutes after the colon: "09:30" gives "30", which
                // matches index 2.
                if(conversion.equals(freeTime.timeOf.substring(3,5))){
                    initMinPos=i;
                    editHolder.fromMinuteSpinner.setSelection(initMinPos);
                }
                if(conversion.equals(freeTime.timeTo.substring(3,5))){
                    lastMinPos=i;
                    editHolder.toMinuteSpinner.setSelection(lastMinPos);
                }
            }

        }
        else {

            // Read branch. The holder is a ReadViewHolder because editMode is 0.
            ReadViewHolder readHolder = (ReadViewHolder) holder;

            // Html.fromHtml renders the <b> label in bold before the value. Times are stored with
            // English digits and converted to Persian digits only for display.
            readHolder.timeOfView.setText(Html.fromHtml("<b>از ساعت: </b>" + PersianDigits.toPersianDigits(freeTimes.get(position).timeOf)));
            readHolder.timeToView.setText(Html.fromHtml("<b>تا ساعت: </b>" + PersianDigits.toPersianDigits(freeTimes.get(position).timeTo)));
            readHolder.capacityView.setText(Html.fromHtml("<b>ظرفیت: </b>" + PersianDigits.toPersianDigits(freeTimes.get(position).capacity + "")));
            // The status boolean is shown as an active or inactive label instead of true or false.
            readHolder.statusView.setText(Html.fromHtml("<b>وضعیت: </b>" + (freeTimes.get(position).status ? "فعال" : "غیرفعال")));
            readHolder.reservationCountView.setText(Html.fromHtml("<b>تعداد رزرو: </b>" + PersianDigits.toPersianDigits(freeTimes.get(position).reservationCount + "")));

            ((ReadViewHolder) holder).cardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item is looked up again at click time, not with the position
                    // captured at bind time.
                    listener.onEditFreeTime(freeTimes.get(holder.getAdapterPosition()).id, freeTimes.get(holder.getAdapterPosition()).timeOf, freeTimes.get(holder.getAdapterPosition()).timeTo, freeTimes.get(holder.getAdapterPosition()).status, freeTimes.get(holder.getAdapterPosition()).capacity, freeTimes.get(holder.getAdapterPosition()).description, holder.getAdapterPosition());
                }
            });

            // Rows without a description hide the field with GONE, so it takes no space. VISIBLE
            // is set explicitly because a recycled holder may have been hidden for an earlier row.
            if (freeTimes.get(position).description != null && !freeTimes.get(position).description.isEmpty()) {
                readHolder.descriptionView.setText(Html.fromHtml("<b>توضیحات: </b>" + freeTimes.get(position).description));
                readHolder.descriptionView.setVisibility(View.VISIBLE);
            } else {
                readHolder.descriptionView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every position returns the same type, so all rows change layout together when setMode
        // changes editMode.
        return editMode;
    }

    @Override
    public int getItemCount() {
        return freeTimes.size();
    }

    /**
     * Package-private so that the save, cancel and delete listeners can read its widgets and
     * enable or disable its buttons.
     */
    class EditViewHolder extends RecyclerView.ViewHolder{

        AppCompatEditText capacityEdit, descriptionEdit;
        AppCompatSpinner fromHourSpinner, toHourSpinner, fromMinuteSpinner, toMinuteSpinner;
        SwitchCompat statusSwitch;
        Button saveButton, cancelButton, deleteButton;

        EditViewHolder(View itemView) {
            super(itemView);

            fromHourSpinner = itemView.findViewById(R.id.time_of_spinner_hour);
            toHourSpinner = itemView.findViewById(R.id.time_to_spinner_hour);

            fromMinuteSpinner= itemView.findViewById(R.id.time_of_spinner_min);
            toMinuteSpinner= itemView.findViewById(R.id.time_to_spinner_min);

            capacityEdit = itemView.findViewById(R.id.capacity_edittext);
            descriptionEdit = itemView.findViewById(R.id.description_edittext);
            statusSwitch = itemView.findViewById(R.id.status_checkbox);

            saveButton = itemView.findViewById(R.id.btn_save);
            deleteButton = itemView.findViewById(R.id.btn_delete);
            cancelButton = itemView.findViewById(R.id.btn_cancel);
        }
    }

    private class ReadViewHolder extends RecyclerView.ViewHolder {

        TextView timeOfView, timeToView, capacityView, descriptionView, statusView, reservationCountView;
        CardView cardLayout;

        ReadViewHolder(View itemView) {
            super(itemView);

            timeOfView = itemView.findViewById(R.id.time_of);
            timeToView = itemView.findViewById(R.id.time_to);
            capacityView = itemView.findViewById(R.id.capacity);
            statusView = itemView.findViewById(R.id.status);
            reservationCountView = itemView.findViewById(R.id.res_count);

            descriptionView = itemView.findViewById(R.id.description);
            cardLayout = itemView.findViewById(R.id.free_time_card_layout);
        }
    }

    /**
     * notifyDataSetChanged rebinds every row under the new view type, so holders of the other kind
     * are created. For example, setMode(1) turns every card into an edit row.
     */
    public void setMode(int mode){
        editMode = mode;
        notifyDataSetChanged();
    }

    /**
     * Called when a read-only card is tapped. The item's fields are looked up at tap time.
     */
    public interface OnFreeTimeEditListener{
        /**
         * adapterPos carries holder.getAdapterPosition() from the tapped card.
         */
        void onEditFreeTime(long id, String timeOf, String timeTo, boolean status, int capacity, String description, int adapterPos);
    }
}
