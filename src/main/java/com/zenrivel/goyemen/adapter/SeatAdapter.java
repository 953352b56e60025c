/*
 * Renders one editable passenger form per entry of the list given to the constructor, and writes
 * the form back into that same list as the user edits it. Each bind fills a row from its entry,
 * then attaches two radio click listeners and two text watchers. All of them run one validation
 * chain: name, birth date, ID type and ID number must be filled, in that order. The number must
 * then be exactly 11 characters for the two listed card types, or 8 for any other type. A passing
 * check replaces the entry at the row's position with a new PassengerInfo built from the fields, a
 * computed age and the gender. A failed length check stores a blank entry that keeps only the id;
 * an earlier empty field leaves the entry untouched.
 */
package com.zenrivel.goyemen.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.util.AppUtils;
import com.zenrivel.goyemen.model.TripListResponse;
import com.zenrivel.goyemen.model.PassengerListResponse;

import java.util.ArrayList;
import java.util.List;

public class SeatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The empty initial list is replaced by the constructor's list. Entries are replaced with
     * List.set, so the caller's list must support set; an unmodifiable list would throw
     * UnsupportedOperationException.
     */
    private List<PassengerListResponse.PassengerInfo> seats = new ArrayList<>();
    /**
     * Cast to Activity when the date and ID-type dialogs open, so it must be an Activity.
     */
    private Context context;
    private SeatItemClickListener itemClickListener;
    /**
     * One gender value and one age value serve every row, not one per row. The radios and the
     * text watchers set gender from their own row's radio before they save the row.
     */
    String gender;
    /**
     * Holds the last age computed by a radio click or by the name watcher. The number watcher uses
     * a local value instead.
     */
    String age ;

    public SeatAdapter(Context context, List<PassengerListResponse.PassengerInfo> seats) {
        this.context = context;
        this.seats = seats;
    }

    /**
     * The watchers are stored on the holder, so the next bind of this recycled row can remove
     * exactly the ones added before.
     */
    public class SeatViewHolder extends RecyclerView.ViewHolder {
        public View lyt_parent;
        EditText nameInput, birthDateInput, idTypeInput, idNumberInput;
        RadioButton maleRadio, femaleRadio;
        TextView index;
        TextInputLayout nameLayout, birthDateLayout, idTypeLayout, idNumberLayout;
        /**
         * One nameWatcher instance is attached to both the name and the birth date fields.
         */
        TextWatcher nameWatcher, idNumberWatcher;

        public SeatViewHolder(View v) {
            super(v);
            index = v.findViewById(R.id.tv_index);
            nameInput = v.findViewById(R.id.et_name);
            birthDateInput = v.findViewById(R.id.et_birth_date);
            idTypeInput = v.findViewById(R.id.et_type_outh);
            idNumberInput = v.findViewById(R.id.et_num_outh);
            maleRadio = v.findViewById(R.id.rb_male);
            nameLayout = v.findViewById(R.id.til_name);
            birthDateLayout = v.findViewById(R.id.til_birth_date);
            idTypeLayout = v.findViewById(R.id.til_type_outh);
            idNumberLayout = v.findViewById(R.id.til_num_outh);
            femaleRadio = v.findViewById(R.id.rb_femle);
            lyt_parent = v.findViewById(R.id.lyt_parent);
        }
    }

    @Override
    public int getItemCount() {
        return seats.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof SeatAdapter.SeatViewHolder) {
            SeatViewHolder seatHolder = (SeatViewHolder) holder;
            final PassengerListResponse.PassengerInfo seat = seats.get(position);
            // The entry's id is shown as the row's label. It is also the only value kept when an
            // entry is blanked.
            seatHolder.index.setText(seat.id);
            // A recycled row first drops the watchers of the passenger it showed before, then
            // shows this passenger's entry, with no length filter left from that passenger.
            seatHolder.nameInput.removeTextChangedListener(seatHolder.nameWatcher);
            // The birth date field carries the same name watcher, so it has to be detached here as
            // well.
            seatHolder.birthDateInput.removeTextChangedListener(seatHolder.nameWatcher);
            seatHolder.idNumberInput.removeTextChangedListener(seatHolder.idNumberWatcher);
            seatHolder.idNumberInput.setFilters(new InputFilter[0]);
            // No watcher from this adapter is attached while these fields are filled. Showing an
            // entry therefore runs no validation and does not overwrite the entry.
            seatHolder.nameInput.setText(seat.name);
            seatHolder.birthDateInput.setText(seat.date);
            seatHolder.idTypeInput.setText(seat.type);
            seatHolder.idNumberInput.setText(seat.number);
            // The female radio is checked only when gander equals the string the female radio
            // assigns. Any other value, null included, checks the male radio, because equals is
            // called on the literal.
            seatHolder.femaleRadio.setChecked("انثى".equals(seat.gander));
            seatHolder.maleRadio.setChecked(!"انثى".equals(seat.gander));
            // The shared gender is reset to the male value on every bind, whatever this row's
            // radio shows. The radios and watchers assign it again before they save.
            gender="ذكر";
            // Tapping the male radio sets the male value and revalidates the row at once, so a row
            // that is already complete is saved with the new gender.
            seatHolder.maleRadio.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("RestrictedApi")
                @Override
                public void onClick(View v) {
                    gender="ذكر";
                    // All four error states are cleared first, so only the first failing field
                    // shows an error after this pass.
                    seatHolder.idNumberLayout.setErrorEnabled(false);
                    seatHolder.nameLayout.setErrorEnabled(false);
                    seatHolder.birthDateLayout.setErrorEnabled(false);
                    seatHolder.idTypeLayout.setErrorEnabled(false);
                    // The first empty field among name, date and type sets its error, takes focus
                    // and returns without touching the list entry.
                    if (seatHolder.nameInput.getText().toString().isEmpty()) {
                        seatHolder.nameLayout.setError("عزيزي المستخدم حقل الاسم مطلوب!");
                        seatHolder.nameInput.requestFocus();
                        return;
                    } else if (seatHolder.birthDateInput.getText().toString().isEmpty()) {
                        seatHolder.birthDateLayout.setError("عزيزي المستخدم حقل التاريخ مطلوب!");
                        seatHolder.birthDateInput.requestFocus();
                        return;
                    } else if (seatHolder.idTypeInput.getText().toString().isEmpty()) {

                        seatHolder.idTypeLayout.setError("عزيزي المستخدم حقل نوع الهوية مطلوب!");
                        seatHolder.idTypeInput.requestFocus();
                        return;
                    }else if (seatHolder.idNumberInput.getText().toString().isEmpty()) {
                        seatHolder.idNumberLayout.setError("عزيزي المستخدم حقل رقم الهوية مطلوب!");
                        seatHolder.idNumberInput.requestFocus();
                    } else if (!seatHolder.idTypeInput.getText().toString().equals("بطاقة شخصية")&&!seatHolder.idTypeInput.getText().toString().equals("بطاقة عائلية")) {
                        // The filter caps further typing at 8, and the check below requires
                        // exactly 8. For example, 7 characters store a blank entry, while 8
                        // characters store a full entry.
                        seatHolder.idNumberInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(8)});

                        // Together the two comparisons reject every length except exactly 8.
                        if (seatHolder.idNumberInput.getText().length() < 8 || seatHolder.idNumberInput.getText().length() > 8) {
                            seatHolder.idNumberLayout.setError("عزيزي المستخدم طول حقل الهوية 8");
                            seatHolder.idNumberInput.requestFocus();
                            // The blank entry has the id and six empty strings, so data from an
                            // earlier valid state does not stay behind on a row that has become
                            // invalid.
                            seats.set(position, new PassengerListResponse.PassengerInfo(seat.id, "", "", "","","",""));
                        } else {
                            // The age comes from the birth date text through AppUtils.getAge and
                            // is stored in the shared field before the entry is built.
                            age = AppUtils.getAge(seatHolder.birthDateInput.getText().toString());
                            seats.set(position, new PassengerListResponse.PassengerInfo(seat.id, seatHolder.nameInput.getText().toString(), seatHolder.birthDateInput.getText().toString(), seatHolder.idTypeInput.getText().toString(),age,seatHolder.idNumberInput.getText().toString(),gender ));
                        }
                    } else {
                        // The two listed card types need an 11-character number: 10 characters
                        // store a blank entry, 11 store a full entry.
                        seatHolder.idNumberInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(11)});

                        if (seatHolder.idNumberInput.getText().length() < 11 || seatHolder.idNumberInput.getText().length() > 11) {
                            seatHolder.idNumberLayout.setError("عزيزي المستخدم طول حقل الهوية 11");
                            seatHolder.idNumberInput.requestFocus();
                            seats.set(position, new PassengerListResponse.PassengerInfo(seat.id, "", "", "","","",""));
                        } else {
                            age = AppUtils.getAge(seatHolder.birthDateInput.getText().toString());
                            seats.set(position, new PassengerListResponse.PassengerInfo(seat.id, seatHolder.nameInput.getText().toString(), seatHolder.birthDateInput.getText().toString(), seatHolder.idTypeInput.getText().toString(),age,seatHolder.idNumberInput.getText().toString(),gender ));
                        }
                    }

                }

            });
            // Runs the same chain as the male radio with the female value as gender. Here only the
            // name, date and type errors move focus; number errors do not.
            seatHolder.femaleRadio.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("RestrictedApi")
                @Override
                public void onClick(View v) {
                    gender="انثى";
                    seatHolder.idNumberLayout.setErrorEnabled(false);
                    seatHolder.nameLayout.setErrorEnabled(false);
                    seatHolder.birthDateLayout.setErrorEnabled(false);
                    seatHolder.idTypeLayout.setErrorEnabled(false);
                    if (seatHolder.nameInput.getText().toString().isEmpty()) {
                        seatHolder.nameLayout.setError("عزيزي المستخدم حقل الاسم مطلوب!");
                        seatHolder.nameInput.requestFocus();
                        return;
                    } else if (seatHolder.birthDateInput.getText().toString().isEmpty()) {
                        seatHolder.birthDateLayout.setError("عزيزي المستخدم حقل التاريخ مطلوب!");
                        seatHolder.birthDateInput.requestFocus();
                        return;
                    } else if (seatHolder.idTypeInput.getText().toString().isEmpty()) {
                        seatHolder.idTypeLayout.setError("عزيزي المستخدم حقل نوع الهوية مطلوب!");
                        seatHolder.idTypeInput.requestFocus();
                        return;
                    }else if (seatHolder.idNumberInput.getText().toString().isEmpty()) {
                        seatHolder.idNumberLayout.setError("عزيزي المستخدم حقل رقم الهوية مطلوب!");

                    } else if (!seatHolder.idTypeInput.getText().toString().equals("بطاقة شخصية")&&!seatHolder.idTypeInput.getText().toString().equals("بطاقة عائلية")) {
                        seatHolder.idNumberInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(8)});

                        if (seatHolder.idNumberInput.getText().length() < 8 || seatHolder.idNumberInput.getText().length() > 8) {
                            seatHolder.idNumberLayout.setError("عزيزي المستخدم طول حقل الهوية 8");
                            seats.set(position, new PassengerListResponse.PassengerInfo(seat.id, "", "", "","","",""));
                        } else {
                            age = AppUtils.getAge(seatHolder.birthDateInput.getText().toString());
                            seats.set(position, new PassengerListResponse.PassengerInfo(seat.id, seatHolder.nameInput.getText().toString(), seatHolder.birthDateInput.getText().toString(), seatHolder.idTypeInput.getText().toString(),age,seatHolder.idNumberInput.getText().toString(),gender ));
                        }
                    } else {
                        seatHolder.idNumberInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(11)});

                        if (seatHolder.idNumberInput.getText().length() < 11 || seatHolder.idNumberInput.getText().length() > 11) {
                            seatHolder.idNumberLayout.setError("عزيزي المستخدم طول حقل الهوية 11");
                            seats.set(position, new PassengerListResponse.PassengerInfo(seat.id, "", "", "","","",""));
                        } else {
                            age = AppUtils.getAge(seatHolder.birthDateInput.getText().toString());
                            seats.set(position, new PassengerListResponse.PassengerInfo(seat.id, seatHolder.nameInput.getText().toString(), seatHolder.birthDateInput.getText().toString(), seatHolder.idTypeInput.getText().toString(),age,seatHolder.idNumberInput.getText().toString(),gender ));
                        }
                    }

                }
            });

            // Opens the AppUtils date picker with the tapped field as its target. Any text it puts
            // in the field reaches the name watcher and revalidates the row.
            seatHolder.birthDateInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.dialogDatePickerMin((Activity) context, v);
                }
            });
            seatHolder.idTypeInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The ID types offered come from the Identity string array resource.
                    AppUtils.showlistDialog((Activity) context,context.getResources().getStringArray(R.array.Identity), v);

                    // The number is cleared as soon as the type dialog is opened, so a number
                    // sized for the previous type is not kept. Clearing it fires the number
                    // watcher, which stores a blank entry once name, date and type are filled.
                    seatHolder.idNumberInput.setText("");
                }
            });

            // Reruns the whole validation on every change to the name or the birth date, so the
            // list entry follows the form as it is typed. Clearing the name puts the error and
            // focus back on the name field.
            seatHolder.nameWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @SuppressLint("RestrictedApi")
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Gender is read from this row's radio rather than the shared field, which
                    // another row may have set last.
                    gender = seatHolder.femaleRadio.isChecked() ? "انثى" : "ذكر";

                    seatHolder.idNumberLayout.setErrorEnabled(false);
                    seatHolder.nameLayout.setErrorEnabled(false);
                    seatHolder.birthDateLayout.setErrorEnabled(false);
                    seatHolder.idTypeLayout.setErrorEnabled(false);
                    if (seatHolder.nameInput.getText().toString().isEmpty()) {
                        seatHolder.nameLayout.setError("عزيزي المستخدم حقل الاسم مطلوب!");
                        seatHolder.nameInput.requestFocus();
                        return;
                    } else if (seatHolder.birthDateInput.getText().toString().isEmpty()) {
                        seatHolder.birthDateLayout.setError("عزيزي المستخدم حقل التاريخ مطلوب!");
                        seatHolder.birthDateInput.requestFocus();
                        return;
                    } else if (seatHolder.idTypeInput.getText().toString().isEmpty()) {
                        seatHolder.idTypeLayout.setError("عزيزي المستخدم حقل نوع الهوية مطلوب!");
                        seatHolder.idTypeInput.requestFocus();
                        return;
                    }else if (seatHolder.idNumberInput.getText().toString().isEmpty()) {
                        // With an empty number, this watcher only shows the error and leaves the
                        // entry as it was.
                        seatHolder.idNumberLayout.setError("عزيزي المستخدم حقل رقم الهوية مطلوب!");

                    } else if (!seatHolder.idTypeInput.getText().toString().equals("بطاقة شخصية")&&!seatHolder.idTypeInput.getText().toString().equals("بطاقة عائلية")) {
                        // The length cap is reapplied on name or date edits too, so it follows the
                        // current ID type.
                        seatHolder.idNumberInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(8)});

                        if (seatHolder.idNumberInput.getText().length() < 8 || seatHolder.idNumberInput.getText().length() > 8) {
                            seatHolder.idNumberLayout.setError("عزيزي المستخدم طول حقل الهوية 8");
                            seats.set(position, new PassengerListResponse.PassengerInfo(seat.id, "", "", "","","",""));
                        } else {
                            age = AppUtils.getAge(seatHolder.birthDateInput.getText().toString());
                            seats.set(position, new PassengerListResponse.PassengerInfo(seat.id, seatHolder.nameInput.getText().toString(), seatHolder.birthDateInput.getText().toString(), seatHolder.idTypeInput.getText().toString(),age,seatHolder.idNumberInput.getText().toString(),gender ));
                        }
                    } else {
                        seatHolder.idNumberInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(11)});

                        if (seatHolder.idNumberInput.getText().length() < 11 || seatHolder.idNumberInput.getText().length() > 11) {
                            seatHolder.idNumberLayout.setError("عزيزي المستخدم طول حقل الهوية 11");
                            seats.set(position, new PassengerListResponse.PassengerInfo(seat.id, "", "", "","","",""));
                        } else {
                            age = AppUtils.getAge(seatHolder.birthDateInput.getText().toString());
                            seats.set(position, new PassengerListResponse.PassengerInfo(seat.id, seatHolder.nameInput.getText().toString(), seatHolder.birthDateInput.getText().toString(), seatHolder.idTypeInput.getText().toString(),age,seatHolder.idNumberInput.getText().toString(),gender ));
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };
            // Watchers are attached only after the fields are filled above, so that filling them
            // does not trigger saves.
            seatHolder.nameInput.addTextChangedListener(seatHolder.nameWatcher);
            seatHolder.birthDateInput.addTextChangedListener(seatHolder.nameWatcher);
            // Runs the same validation on every change to the number. While an earlier field is
            // empty, typing here moves focus to that field. Until the number reaches the exact
            // length, each keystroke stores a blanked entry, as does an emptied number.
            seatHolder.idNumberWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @SuppressLint({"NewApi", "RestrictedApi"})
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Gender comes from this row's radio on every keystroke, as in the name
                    // watcher.
                    gender = seatHolder.femaleRadio.isChecked() ? "انثى" : "ذكر";
                    seatHolder.idNumberLayout.setErrorEnabled(false);
                    seatHolder.nameLayout.setErrorEnabled(false);
                    seatHolder.birthDateLayout.setErrorEnabled(false);
                    seatHolder.idTypeLayout.setErrorEnabled(false);

                    // While an earlier field is empty, this watcher returns without writing, so
                    // the entry keeps its last value.
                    if (seatHolder.nameInput.getText().toString().isEmpty()) {
                        seatHolder.nameLayout.setError("عزيزي المستخدم حقل الاسم مطلوب!");
                        seatHolder.nameInput.requestFocus();
                        return;
                    } else if (seatHolder.birthDateInput.getText().toString().isEmpty()) {
                        seatHolder.birthDateLayout.setError("عزيزي المستخدم حقل التاريخ مطلوب!");
                        seatHolder.birthDateInput.requestFocus();
                        return;
                    } else if (seatHolder.idTypeInput.getText().toString().isEmpty()) {
                        seatHolder.idTypeLayout.setError("عزيزي المستخدم حقل نوع الهوية مطلوب!");
                        seatHolder.idTypeInput.requestFocus();
                        return;
                    }else if (seatHolder.idNumberInput.getText().toString().isEmpty()) {
                        seatHolder.idNumberLayout.setError("عزيزي المستخدم حقل رقم الهوية مطلوب!");
                        // Unlike the other paths, emptying the number here blanks the entry, so
                        // deleting the number invalidates the row.
                        seats.set(position, new PassengerListResponse.PassengerInfo(seat.id, "", "", "","","",""));
                    } else if (!seatHolder.idTypeInput.getText().toString().equals("بطاقة شخصية")&&!seatHolder.idTypeInput.getText().toString().equals("بطاقة عائلية")) {
                        seatHolder.idNumberInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(8)});

                        if (seatHolder.idNumberInput.getText().length() < 8 || seatHolder.idNumberInput.getText().length() > 8) {
                            seatHolder.idNumberLayout.setError("عزيزي المستخدم طول حقل الهوية 8");
                            seats.set(position, new PassengerListResponse.PassengerInfo(seat.id, "", "", "","","",""));
                        } else {
                            // The age goes into a local value, so the shared age field is not
                            // updated by number edits.
                            String ages = AppUtils.getAge(seatHolder.birthDateInput.getText().toString());
                            seats.set(position, new PassengerListResponse.PassengerInfo(seat.id, seatHolder.nameInput.getText().toString(), seatHolder.birthDateInput.getText().toString(), seatHolder.idTypeInput.getText().toString(),ages,seatHolder.idNumberInput.getText().toString(),gender ));
                        }
                    } else {
                        seatHolder.idNumberInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(11)});

                        if (seatHolder.idNumberInput.getText().length() < 11 || seatHolder.idNumberInput.getText().length() > 11) {
                            seatHolder.idNumberLayout.setError("عزيزي المستخدم طول حقل الهوية 11");
                            seats.set(position, new PassengerListResponse.PassengerInfo(seat.id, "", "", "","","",""));
                        } else {
                            String ages = AppUtils.getAge(seatHolder.birthDateInput.getText().toString());
                            seats.set(position, new PassengerListResponse.PassengerInfo(seat.id, seatHolder.nameInput.getText().toString(), seatHolder.birthDateInput.getText().toString(), seatHolder.idTypeInput.getText().toString(),ages,seatHolder.idNumberInput.getText().toString(),gender ));
                        }
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };
            // Attached last, after the number was set and any old filter was removed, so binding
            // does not trigger this watcher.
            seatHolder.idNumberInput.addTextChangedListener(seatHolder.idNumberWatcher);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching lets the RecyclerView attach the row
        // itself and still apply the parent's layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.information_seat, parent, false);
        return new SeatAdapter.SeatViewHolder(v);
    }

    public void setOnItemClickListener(final SeatAdapter.SeatItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public void setOnLoadMoreListener(SeatAdapter.SeatLoadMoreListener onLoadMoreListener) {
    }

    public interface SeatItemClickListener {
        void onItemClick(View view, TripListResponse obj, int pos);
    }

    public interface SeatLoadMoreListener {
        void onLoadMore(int current_page);
    }

}
