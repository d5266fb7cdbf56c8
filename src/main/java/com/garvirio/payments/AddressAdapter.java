/*
 * Shows saved addresses in a RecyclerView list in which one row's radio button is checked, and
 * forwards selection, edit and delete actions to an AddressItemCallBack. setAddresses supplies the
 * list, the Context used for the delete dialog and an optional starting selection.
 * onBindViewHolder then decides each row's checked state by comparing the row with
 * selectedAddress, and falls back to the first row when there is no selection. Checking a radio
 * goes through setSelectedAddress, which reports the choice to the callback and rebinds every row
 * so the others uncheck. setCallback must be called before any row is tapped, because the
 * listeners call the callback directly.
 */
package com.garvirio.payments;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvirio.R;
import com.garvirio.model.AddressItemCallBack;
import com.garvirio.model.AddressModel;
import com.garvirio.util2.AppUtils;

import java.util.ArrayList;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressViewHolder> {

    /**
     * Replaced as a whole by setAddresses and reset. It starts empty, so getItemCount returns 0
     * before any data arrives.
     */
    private ArrayList<AddressModel> addresses = new ArrayList<>();
    /**
     * Used only for the delete confirmation dialog and its strings. It stays null until
     * setAddresses runs.
     */
    private Context context;
    private AddressItemCallBack callback;
    /**
     * The address the list treats as chosen. When it is null, the first row is shown checked
     * instead.
     */
    private AddressModel selectedAddress;

    /**
     * Stores the given list itself rather than a copy. notifyDataSetChanged rebinds every visible
     * row, so each row's checked state is recomputed from the new selection.
     */
    public void setAddresses(ArrayList<AddressModel> addresses, Context context,AddressModel selectedAddress) {
        this.addresses = addresses;
        this.context = context;
        this.selectedAddress = selectedAddress;
        notifyDataSetChanged();
    }

    /**
     * Drops the list and the selection, so nothing stale stays on screen.
     */
    public void reset() {
        addresses = new ArrayList<>();
        selectedAddress = null;
        notifyDataSetChanged();
    }

    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_address_item, viewGroup, false);
        return new AddressViewHolder(view);
    }

    /**
     * Called from a row's radio listener. It tells the callback first and then rebinds all rows,
     * so the matching in onBindViewHolder unchecks the row that was checked before.
     */
    public void setSelectedAddress(AddressModel selectedAddress) {
        this.selectedAddress = selectedAddress;
        callback.getselectedItem(this.selectedAddress);
        notifyDataSetChanged();
    }

    public void setCallback(AddressItemCallBack callback) {
        this.callback = callback;
    }

    @Override
    public void onBindViewHolder(@NonNull final AddressViewHolder holder, final int position) {

        final AddressModel address = addresses.get(position);
        holder.addressView.setText(address.getAddressone());
        holder.nameView.setText(address.getFirst_name() + " " + address.getLast_name());
        // Builds the phone line as a plus sign, the dialling code, a space and the number. For
        // example, code 44 and number 7000 give "+44 7000".
        holder.contactNumberView.setText("+"+address.getCode()+" " + address.getMobilenumber());
        holder.countryView.setText(address.getCountry());



        // Stores the position on the radio so the listener can find which item was checked. It is
        // set again on every bind because the holder is recycled across positions.
        holder.selectedRadio.setTag(new Integer(position));

        // Matches by first name and first address line, both compared ignoring case, rather than
        // by object identity. A selection taken from another list instance therefore still matches
        // its row. Each row's isselected flag is rewritten on every bind.
        if(selectedAddress != null && selectedAddress.getAddressone() != null) {
            if (address.getFirst_name().equalsIgnoreCase(selectedAddress.getFirst_name())
                    && selectedAddress.getAddressone().equalsIgnoreCase(address.getAddressone())) {
                address.setIsselected(true);
            } else {
                address.setIsselected(false);
            }
        } else {
            // When there is no selection, or the selection has no first address line, the first
            // row is shown checked.
            if(position == 0) {
                address.setIsselected(true);
            } else
                address.setIsselected(false);
        }

        // A recycled row's old listener is detached first, so that setting its state selects nothing.
        holder.selectedRadio.setOnCheckedChangeListener(null);
        if (address.getIsselected())
            holder.selectedRadio.setChecked(true);
        else
            holder.selectedRadio.setChecked(false);

        holder.selectedRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                RadioButton cb = (RadioButton) buttonView;
                int clickedPos = ((Integer) cb.getTag()).intValue();
                AddressModel item = addresses.get(clickedPos);
                // Only a check changes the selection, never an uncheck. The other rows lose their
                // check when they are rebound with their listener detached.
                if (cb.isChecked()) {
                    setSelectedAddress(item);
                }
            }
        });


        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes the item that was bound when this listener was set. Every bind replaces
                // the listener, so it follows the row's current item.
                callback.getEditItem(address);
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion waits for the user to confirm, and the negative button does nothing.
                // The adapter does not remove the item from its own list; it leaves that to the
                // callback's owner.
                AppUtils.showConfirmDialog(context, context.getString(R.string.app_name), context.getString(R.string.remove_this_address_item), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.getDeletedItem(address);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                },true);

            }
        });


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    /**
     * Looks up the row's views once per holder, so binding can reuse them.
     */
    public class AddressViewHolder extends RecyclerView.ViewHolder {

        TextView contactNumberView, addressView, nameView,countryView;
        RadioButton selectedRadio;
        ImageView deleteButton,editButton;

        public AddressViewHolder(@NonNull View itemView) {
            super(itemView);
            contactNumberView = itemView.findViewById(R.id.tv_contact_number);
            addressView = itemView.findViewById(R.id.tv_address);
            nameView = itemView.findViewById(R.id.tv_name);
            countryView = itemView.findViewById(R.id.tv_country);
            selectedRadio = itemView.findViewById(R.id.rb_address);
            deleteButton = itemView.findViewById(R.id.iv_delete_button);
            editButton = itemView.findViewById(R.id.iv_edit_button);
        }
    }
}
