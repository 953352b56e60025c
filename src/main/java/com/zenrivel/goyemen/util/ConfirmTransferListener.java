/*
 * Handles the positive button of the transfer confirmation dialog. It closes the dialog, then
 * calls AppUtils.transferToWallet with the number and amount read from the TransferClickListener's
 * fields at that moment, plus its stored user, wallet and transaction ids.
 */
package com.zenrivel.goyemen.util;

import android.content.DialogInterface;

 class ConfirmTransferListener implements DialogInterface.OnClickListener {
    final TransferClickListener transferListener;

    ConfirmTransferListener(TransferClickListener transferListener) {
        this.transferListener = transferListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        AppUtils.transferToWallet(this.transferListener.ctx, this.transferListener.user_id, this.transferListener.et_phone.getText().toString(), this.transferListener.et_amount.getText().toString(), this.transferListener.wallet_id, this.transferListener.transactionID);
    }
}
