/*
 * Stand-in for the app's backend (not the real server), written from the app's callers: app
 * options and device sessions, registration with PIN, login, password and device changes, the
 * profile, and the static catalogue pages (offers, payment methods, support, company).
 */
package stubs.backend;

import com.google.gson.JsonObject;

import java.util.Map;

import static stubs.backend.Store.fail;
import static stubs.backend.Store.ok;
import static stubs.backend.Store.s;
import static stubs.backend.Store.yes;

final class Accounts {

    /** What registration and the profile editor send, copied onto the user as sent. */
    private static final String REGISTERED = "UserFullName UserAddress UserGender UserType UserBusiness UserBusinessType"
            + " DocumentNo DocumentType PrithDate PrithPlace JobId FireBaseUser_id City_id";
    private static final String EDITED = "UserShownName UserAddress MobileWhatsapp UserEmail UserBusiness UserBusinessType"
            + " DocumentNo DocumentType PrithDate PrithPlace ReleaseDate ExpireDate ReleasePlace UserClosestPersonName"
            + " UserClosestPersonMobile UserClosestPersonRelated UserFacebook UserTwitter UserInstgram UserFax UserBox JobId";

    private final Store st;

    Accounts(Store st, Map<String, Store.Route> m) {
        this.st = st;
        m.put("ApplicationOptions", this::options);
        m.put("Login", this::login);
        m.put("RigistrationStep1", this::register);
        m.put("MobileVerifyUser", this::verify);
        m.put("ResendPINCodeUser", this::resend);
        m.put("ForgotPassword", this::forgot);
        m.put("ChangePassword", this::changePassword);
        m.put("ConfirmeIMEIByMobile", this::deviceChange);
        m.put("ConfirmeIMEIPINCode", this::deviceConfirm);
        m.put("GetProfile", st.auth((r, u) -> withProfile(ok("", ""), u)));
        m.put("EditUserProfile", st.auth(this::edit));
        m.put("UploadsFileUser", st.auth(this::upload));
        m.put("GetDetailCompany", r -> Store.listReply(Store.list(st.data, "company")));
        m.put("GetOfferse", r -> Store.listReply(Store.list(st.data, "offers")));
        m.put("GetPaymentMethodes", r -> Store.listReply(Store.list(st.data, "payMethods")));
        m.put("SupportData", r -> Store.listReply(Store.list(st.data, "support")));
    }

    /** A device that a blocked account is bound to gets no options. */
    private JsonObject options(Store.Req r) {
        for (JsonObject u : st.users) {
            if (yes(u, "Blocked") && u.has("Imei") && s(u, "Imei").equals(r.str("IMEI"))) {
                return fail("Blocked", "تم إيقاف هذا الجهاز، تواصل مع خدمة العملاء");
            }
        }
        JsonObject reply = ok("", "");
        reply.addProperty("Token", st.session(r.str("IMEI")).token);
        reply.add("Data", st.options.deepCopy());
        return reply;
    }

    private JsonObject withProfile(JsonObject reply, JsonObject user) {
        reply.addProperty("User_id", Store.id(user));
        reply.add("Data", st.profile(user));
        return reply;
    }

    private JsonObject login(Store.Req r) {
        JsonObject u = st.userByMobile(r.str("Mobile"));
        String imei = r.str("IMEI");
        if (u == null) {
            return fail("Login", "رقم الجوال غير مسجل، يرجى إنشاء حساب");
        }
        if (yes(u, "Blocked")) {
            return fail("Blocked", "تم إيقاف حسابك، تواصل مع خدمة العملاء");
        }
        if (!s(u, "Password").equals(r.str("Password"))) {
            return fail("Login", "كلمة المرور غير صحيحة");
        }
        if (!yes(u, "Verified")) {
            st.newPin(s(u, "Mobile"), "verify", imei);
            return ok("VerifyMobile", "أدخل رمز التحقق المرسل إلى جوالك");
        }
        if (u.has("Imei") && !s(u, "Imei").equals(imei)) {
            return ok("ConfirmeIMEI", "حسابك مرتبط بجهاز آخر، يرجى تأكيد الجهاز الجديد");
        }
        if (s(u, "DocumentNo").isEmpty()) {
            return ok("CompleteProfile", "يرجى استكمال بيانات حسابك");
        }
        Store.Session session = st.session(imei);
        session.userId = Store.id(u);
        u.addProperty("Imei", imei);
        u.addProperty("FireBaseUser_id", r.str("FireBaseUser_id"));
        JsonObject reply = withProfile(ok("Home", "تم تسجيل الدخول بنجاح"), u);
        reply.addProperty("Token", session.token);
        return reply;
    }

    private void copy(Store.Req r, JsonObject user, String fields) {
        for (String f : fields.split(" ")) {
            if (r.body.has(f)) {
                user.addProperty(f, r.str(f));
            }
        }
    }

    private JsonObject register(Store.Req r) {
        String mobile = r.str("Mobile").trim();
        JsonObject u = st.userByMobile(mobile);
        if (u != null && yes(u, "Blocked")) {
            return ok("Blocked", "هذا الرقم موقوف");
        }
        boolean completing = u != null && yes(u, "Verified") && s(u, "DocumentNo").isEmpty()
                && s(u, "Password").equals(r.str("Password"));
        if (u != null && yes(u, "Verified") && !completing) {
            return fail("", "رقم الجوال مسجل مسبقاً، يمكنك تسجيل الدخول");
        }
        boolean created = u == null;
        if (created) {
            u = Store.obj("User_id", st.nextId(), "Mobile", mobile, "Verified", "No", "Blocked", "No");
            st.users.add(u);
        }
        copy(r, u, REGISTERED);
        u.addProperty("Password", r.str("Password"));
        u.addProperty("MobileWhatsapp", r.str("MobileWhatsapp"));
        String[] names = s(u, "UserFullName").trim().split("\\s+");
        u.addProperty("UserShownName", names[0] + (names.length > 1 ? " " + names[names.length - 1] : ""));
        if (created) {
            st.addWallets(u, 0, 0);
        }
        if (completing) {
            return ok("Login", "تم استكمال بياناتك، يمكنك تسجيل الدخول");
        }
        u.addProperty("Imei", r.str("IMEI"));
        st.newPin(mobile, "verify", r.str("IMEI"));
        JsonObject reply = ok("VerifyMobile", "تم إرسال رمز التحقق إلى جوالك");
        reply.addProperty("MInAgeChildeRegister", s(st.data, "MInAgeChildeRegister"));
        return reply;
    }

    /** The pending PIN of the mobile if the code matches, else null. */
    private JsonObject pin(Store.Req r) {
        JsonObject pin = st.pins.get(r.str("Mobile").trim());
        return pin != null && s(pin, "code").equals(r.str("PINCode").trim()) ? pin : null;
    }

    private JsonObject verify(Store.Req r) {
        JsonObject pin = pin(r);
        JsonObject u = st.userByMobile(r.str("Mobile"));
        if (pin == null || u == null || s(pin, "purpose").equals("device")) {
            return fail("", "رمز التحقق غير صحيح");
        }
        if (yes(u, "Blocked")) {
            return ok("Blocked", "تم إيقاف حسابك");
        }
        st.pins.remove(s(u, "Mobile"));
        if (s(pin, "purpose").equals("reset")) {
            u.addProperty("ResetAllowed", "Yes");
            return ok("ChangePassword", "أدخل كلمة المرور الجديدة");
        }
        u.addProperty("Verified", "Yes");
        st.notify(u, "مرحباً بك", "تم تفعيل حسابك بنجاح", "Register");
        return ok("Login", "تم تفعيل حسابك، يمكنك تسجيل الدخول");
    }

    private JsonObject resend(Store.Req r) {
        String mobile = r.str("Mobile").trim();
        JsonObject pin = st.pins.get(mobile);
        JsonObject u = st.userByMobile(mobile);
        if (pin != null) {
            st.newPin(mobile, s(pin, "purpose"), s(pin, "imei"));
        } else if (u != null && !yes(u, "Verified")) {
            st.newPin(mobile, "verify", r.str("IMEI"));
        } else {
            return fail("", "لا يوجد طلب تحقق لهذا الرقم");
        }
        return ok("", "تم إعادة إرسال رمز التحقق");
    }

    private JsonObject forgot(Store.Req r) {
        JsonObject u = st.userByMobile(r.str("Mobile"));
        if (u == null) {
            return fail("", "رقم الجوال غير مسجل");
        }
        if (yes(u, "Blocked")) {
            return ok("Blocked", "تم إيقاف حسابك");
        }
        st.newPin(s(u, "Mobile"), "reset", r.str("IMEI"));
        return ok("VerifyMobile", "تم إرسال رمز التحقق إلى جوالك");
    }

    /** Allowed after a verified reset PIN, or from a session logged in as the owner of Mobile. */
    private JsonObject changePassword(Store.Req r) {
        JsonObject u = st.userByMobile(r.str("Mobile"));
        Store.Session session = st.sessions.get(r.str("Token"));
        if (u == null || !yes(u, "ResetAllowed") && (session == null || session.userId != Store.id(u))) {
            return fail("WrongAuthriztion", "غير مصرح بتغيير كلمة المرور");
        }
        if (yes(u, "Blocked")) {
            return ok("Blocked", "تم إيقاف حسابك");
        }
        u.addProperty("Password", r.str("Password"));
        u.remove("ResetAllowed");
        return ok("Login", "تم تغيير كلمة المرور بنجاح، سجّل الدخول من جديد");
    }

    private JsonObject deviceChange(Store.Req r) {
        JsonObject u = st.userByMobile(r.str("Mobile"));
        if (u == null || !s(u, "Password").equals(r.str("Password"))) {
            return fail("", "رقم الجوال أو كلمة المرور غير صحيحة");
        }
        st.newPin(s(u, "Mobile"), "device", r.str("IMEI"));
        return ok("ConfirmeIMEICode", "تم إرسال رمز التحقق إلى جوالك");
    }

    /** Moves the account to the device that asked: sessions on the old device are logged out. */
    private JsonObject deviceConfirm(Store.Req r) {
        JsonObject pin = pin(r);
        JsonObject u = st.userByMobile(r.str("Mobile"));
        if (pin == null || u == null || !s(pin, "purpose").equals("device") || !s(pin, "imei").equals(r.str("IMEI"))
                || !s(u, "Password").equals(r.str("Password"))) {
            return fail("", "رمز التحقق غير صحيح");
        }
        if (yes(u, "Blocked")) {
            return ok("Blocked", "تم إيقاف حسابك");
        }
        st.pins.remove(s(u, "Mobile"));
        u.addProperty("Imei", r.str("IMEI"));
        for (Store.Session s : st.sessions.values()) {
            if (s.userId == Store.id(u)) {
                s.userId = 0;
            }
        }
        return ok("Login", "تم نقل حسابك إلى هذا الجهاز، سجّل الدخول");
    }

    private JsonObject edit(Store.Req r, JsonObject u) {
        copy(r, u, EDITED);
        return ok("", "تم حفظ التعديلات");
    }

    /** Keeps the ID-document photos (Base64 JPEG) under paths the profile then names. */
    private JsonObject upload(Store.Req r, JsonObject u) {
        if (r.str("image").isEmpty() && r.str("image2").isEmpty()) {
            return fail("", "لم يتم إرفاق صور");
        }
        if (!r.str("image").isEmpty()) {
            u.addProperty("DocumentImage", "/uploads/" + r.str("name") + ".jpg");
            u.addProperty("DocumentImageData", r.str("image"));
        }
        if (!r.str("image2").isEmpty()) {
            u.addProperty("DocumentImageBack", "/uploads/" + r.str("name2") + ".jpg");
            u.addProperty("DocumentImageBackData", r.str("image2"));
        }
        return ok("", "تم رفع صور الوثيقة بنجاح");
    }
}
