/*
 * Checks the transfer sheet before anything is sent: the wallet number must be non-empty and
 * differ from the user's own phone, and the amount must be non-empty. Each failing check shows a
 * message dialog, focuses the field and stops, so only the first problem is reported. The amount's
 * value and format aren't checked here. When all checks pass it asks for confirmation, and
 * ConfirmTransferListener reads these package-visible fields to start the transfer.
 */
package com.zenrivel.goyemen.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

final class TransferClickListener implements View.OnClickListener {
    final EditText et_phone;
    final Activity ctx;
    final String phone;
    final EditText et_amount;
    final long user_id;
    final String wallet_id;
    final String transactionID;

    TransferClickListener(EditText et_phone, Activity ctx, String phone, EditText et_amount, long user_id, String wallet_id, String transactionID) {
        this.et_phone = et_phone;
        this.ctx = ctx;
        this.phone = phone;
        this.et_amount = et_amount;
        this.user_id = user_id;
        this.wallet_id = wallet_id;
        this.transactionID = transactionID;
    }

    @Override
    public void onClick(View view) {
        if (this.et_phone.getText().toString().isEmpty()) {

            AppUtils.dialog(this.ctx, "رسالة", "عزيزي المستخدم رقم المحفظة مطلوب");
            this.et_phone.requestFocus();
            return;
        }
        // Exact string comparison, so the same number typed with spaces or another prefix counts
        // as a different wallet.
        if (this.et_phone.getText().toString().equals(this.phone)) {

            AppUtils.dialog(this.ctx, "رسالة", "عزيزي المستخدم رقم المحفظة يجب ان يكون مختلف عن رقم محفظتك");
            this.et_phone.requestFocus();
            return;
        }
        if (this.et_amount.getText().toString().isEmpty()) {

            AppUtils.dialog(this.ctx, "رسالة", "عزيزي المستخدم مبلغ التحويل مطلوب مطلوب");
            this.et_amount.requestFocus();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this.ctx);
        builder.setTitle("تنبيه");
        builder.setMessage("هل تود تأكيد العملية؟");
        builder.setPositiveButton("موافق", new ConfirmTransferListener(this));
        builder.setNeutralButton("إلغاء", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
