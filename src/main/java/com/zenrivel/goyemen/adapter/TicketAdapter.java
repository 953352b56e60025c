/*
 * Builds ticket rows for a booking's passengers, drawing a QR code from each passenger's ticket
 * number. When viewMode is 1, a tap opens a ticket detail dialog. The constructor keeps the
 * passenger list as both the shown and the full list, plus the trip and ticket-info lists that
 * only the dialog reads. Filter results replace the shown list on the UI thread, while currentList
 * always reports the full passenger list. context must be an Activity, because each bind casts it
 * before generating the QR image.
 */
package com.zenrivel.goyemen.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.model.BookingListResponse;
import com.zenrivel.goyemen.util.AppUtils;

import com.google.zxing.WriterException;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one QR ticket row per passenger; every row's detail dialog uses the first trip and first
 * ticket info entry.
 */
public class TicketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Only the value 1 attaches click handlers; any other value gives rows that show the QR code
     * but take no taps.
     */
    private int viewMode;

    TicketFilter filter;
    /**
     * Kept for QR generation and the detail dialog, both of which need it after construction.
     */
    private Context context;

    private OnItemClickListener listener;
    private List<BookingListResponse.BookingItem.BookingPassenger> items = new ArrayList<>();
    private List<BookingListResponse.BookingItem.BookingPassenger> allItems = new ArrayList<>();
    private List<BookingListResponse.BookingItem> trips = new ArrayList<>();
    private List<BookingListResponse.BookingItem.BookingTicketInfo> ticketInfos = new ArrayList<>();

    public TicketAdapter(Context context, List<BookingListResponse.BookingItem.BookingPassenger> items,
                         List<BookingListResponse.BookingItem> trips,
                         List<BookingListResponse.BookingItem.BookingTicketInfo> ticketInfos, int viewMode) {
        super();
        this.items = items;
        this.context = context;
        this.allItems = items;
        this.trips = trips;
        this.ticketInfos = ticketInfos;
        this.viewMode = viewMode;

    }

    public interface OnItemClickListener {
        void onItemClick(View view, BookingListResponse.BookingItem.BookingPassenger obj, int pos);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int current_page);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
    }

    public List<BookingListResponse.BookingItem.BookingPassenger> currentList() {
        return allItems;
    }


    public class TicketViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_num;
        public ImageView iv_qr, ticketImage;
        public View lyt_parent;

        public TicketViewHolder(View v) {
            super(v);
            tv_num = v.findViewById(R.id.tv_number_seat);
            iv_qr = v.findViewById(R.id.iv_qr);
            ticketImage = v.findViewById(R.id.ticket);
            lyt_parent = v.findViewById(R.id.lyt_parent);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_ticket, parent, false);
        return new TicketViewHolder(v);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof TicketViewHolder) {
            TicketViewHolder view = (TicketViewHolder) holder;
            BookingListResponse.BookingItem.BookingPassenger p = items.get(position);
            // The QR bitmap is rebuilt on every bind, on the UI thread; "" + TicketNumber makes
            // the encoded text, so a ticket number 1052 becomes "1052".
            try {
                view.iv_qr.setImageBitmap(AppUtils.Save_QR((Activity) context, "" + p.TicketNumber));
            } catch (WriterException ex) {
                ex.printStackTrace();
            }
            if (viewMode == 1) {
                view.iv_qr.setOnClickListener(v -> onQrClick(p, v));
                view.lyt_parent.setOnClickListener(v -> onTicketClick(p, v));
            }
        }

    }

    /**
     * trips and ticketInfos must be non-empty, since get(0) throws otherwise; the passenger is always
     * paired with the first entries.
     */
    private void onQrClick(BookingListResponse.BookingItem.BookingPassenger passenger, View v) {
        AppUtils.show_details_ticket(context,
                passenger,
                trips.get(0),
                ticketInfos.get(0));
    }

    /**
     * Opens the same dialog as onQrClick, so a tap on the QR image or anywhere on the row shows
     * the same details.
     */
    private void onTicketClick(BookingListResponse.BookingItem.BookingPassenger passenger, View v) {

        AppUtils.show_details_ticket(context,
                passenger,
                trips.get(0),
                ticketInfos.get(0));
    }


    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new TicketFilter();
        }
        return filter;
    }

    class TicketFilter extends Filter {

        // Keeps every passenger except those whose seat number equals the constraint
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty constraint returns the full list unchanged.
            if (constraint != null && constraint.length() > 0) {
                // No case folding is applied, so the seat match is exact and case-sensitive: "A12"
                // drops seat "A12" but keeps "a12".
                constraint = constraint.toString();


                List<BookingListResponse.BookingItem.BookingPassenger> filterList = new ArrayList<>();

                for (int i = 0; i < allItems.size(); i++) {
                    BookingListResponse.BookingItem.BookingPassenger passenger = allItems.get(i);
                    // SeatNumber must be non-null for every passenger.
                    if (allItems.get(i).SeatNumber.equals(constraint)) {
                        filterList.remove(passenger);
                    } else {
                        filterList.add(passenger);
                    }
                }
                results.count = filterList.size();
                results.values = filterList;


            } else {
                results.count = allItems.size();
                results.values = allItems;

            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // The unchecked cast holds because performFiltering only ever stores a passenger list
            // in values.
            items = (List<BookingListResponse.BookingItem.BookingPassenger>) results.values;
            notifyDataSetChanged();

        }

    }

}
