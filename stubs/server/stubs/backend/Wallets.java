/*
 * Stand-in for the app's backend (not the real server), written from the app's callers: wallet
 * balances, operation keys (GenerateKeyAuth), transfers between wallets, the wallet movements
 * with their date filters, and the user's notifications.
 */
package stubs.backend;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubs.backend.Store.d;
import static stubs.backend.Store.fail;
import static stubs.backend.Store.ok;
import static stubs.backend.Store.s;

final class Wallets {

    private final Store st;

    Wallets(Store st, Map<String, Store.Route> m) {
        this.st = st;
        m.put("WalletListUser", st.auth((r, u) -> st.walletReply(u)));
        m.put("GetWalteTransaction", st.auth(this::transactions));
        m.put("GenerateKeyAuth", st.auth(this::newKey));
        m.put("TransferToWallte", st.auth(this::transfer));
        m.put("GetNotification", st.auth(this::notifications));
    }

    private JsonObject newKey(Store.Req r, JsonObject u) {
        JsonObject reply = ok("", "");
        reply.addProperty("TransactionID", st.newKey(u, r.str("OprationType"), "", 0));
        return reply;
    }

    /** Moves TransAmount from the user's wallet (Wallet_id) to the wallet numbered WalletNumber. */
    private JsonObject transfer(Store.Req r, JsonObject u) {
        if (st.key(r.str("TransactionID"), u, "Transport") == null) {
            return fail("TransactionExepire", "انتهت صلاحية العملية، أعد المحاولة");
        }
        JsonObject from = st.wallet(u, r.str("Wallet_id"));
        JsonObject to = Store.find(st.wallets, "WalletNumber", r.str("WalletNumber").trim());
        double amount = r.dbl("TransAmount");
        if (to == null || to == from) {
            return fail("WrongWallet", "رقم المحفظة المستلمة غير صحيح");
        }
        if (amount <= 0) {
            return fail("WrongData", "المبلغ غير صحيح");
        }
        if (amount > d(from, "WalletBalance")) {
            return fail("NoBallance", "رصيدك غير كافي");
        }
        st.keys.remove(r.str("TransactionID"));
        JsonObject receiver = st.userById((long) d(to, "User_id"));
        st.move(from, -amount, "تحويل صادر", "تحويل إلى المحفظة " + s(to, "WalletNumber"), s(receiver, "UserShownName"));
        st.move(to, amount, "تحويل وارد", "تحويل من المحفظة " + s(from, "WalletNumber"), s(u, "UserShownName"));
        st.notify(receiver, "حوالة واردة", "استلمت " + Store.money(amount) + " من " + s(u, "UserShownName"), "Transfer");
        return ok("Success", "تم تحويل " + Store.money(amount) + " إلى المحفظة " + s(to, "WalletNumber") + " بنجاح");
    }

    /**
     * Movements of the user's wallets (Wallet_id_1/_2 when sent), within FillterRange (lastWeek ..
     * last2Month) or FromDate..ToDate, ordered by Order.
     */
    private JsonObject transactions(Store.Req r, JsonObject u) {
        LocalDate today = LocalDate.now();
        LocalDate from = Store.date(r.str("FromDate"));
        LocalDate to = Store.date(r.str("ToDate"));
        String[][] ranges = {{"lastWeek", "7"}, {"last2Week", "14"}, {"last3Week", "21"}, {"lastMonth", "30"}, {"last2Month", "60"}};
        for (String[] range : ranges) {
            if (range[0].equals(r.str("FillterRange"))) {
                from = today.minusDays(Long.parseLong(range[1]));
                to = today;
            }
        }
        String asked = " " + r.str("Wallet_id_1") + " " + r.str("Wallet_id_2") + " ";
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject w : st.walletsOf(u)) {
            if (asked.trim().isEmpty() || asked.contains(" " + s(w, "Wallet_id") + " ")) {
                for (JsonObject t : st.walletTx) {
                    LocalDate day = LocalDate.parse(s(t, "TransactionDate"));
                    if (s(t, "Wallet_id").equals(s(w, "Wallet_id")) && (from == null || !day.isBefore(from))
                            && (to == null || !day.isAfter(to))) {
                        out.add(t);
                    }
                }
            }
        }
        out.sort((a, b) -> Long.compare((long) d(a, "Transaction_id"), (long) d(b, "Transaction_id"))
                * (r.str("Order").equals("ASC") ? 1 : -1));
        return Store.listReply(out);
    }

    private JsonObject notifications(Store.Req r, JsonObject u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : st.notifications) {
            if (d(n, "User_id") == Store.id(u)) {
                out.add(0, Store.pick(n, "Idopration Reffrence NotiffcationSender NotiffcationConent NotiffcationIcon"
                        + " NotiffcationTitle DateTime"));
            }
        }
        return Store.listReply(out);
    }
}
