/*
 * Part of the stand-in for the app's backend (see ApiServer): device, SMS codes, register, login,
 * passwords, the personal centre, feedback, uploads, drafts, publishing and the version check.
 */
package efc.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import efc.server.ApiServer.Req;

import static efc.server.ApiServer.fail;
import static efc.server.ApiServer.ok;
import static efc.server.ApiServer.page;

class AccountApi {
    private static final String NAME = "^[\\u4e00-\\u9fa5A-Za-z0-9_]{2,16}$";
    private static final String PASSWORD = "^\\w{6,16}$";
    private static final String MOBILE = "^1\\d{10}$";

    private final ApiServer server;
    private final Store st;
    private final SecureRandom random = new SecureRandom();

    AccountApi(ApiServer server) {
        this.server = server;
        this.st = server.store;
    }

    void register() {
        server.route("/device", this::device);
        server.route("/mobile/send", this::sendCode);
        server.route("/validate", q -> validate(q, 1));
        server.route("/reset/validate", q -> validate(q, 3));
        server.route("/register", this::registerUser);
        server.route("/login", this::login);
        server.route("/logout", this::logout);
        server.route("/update/password", this::updatePassword);
        server.route("/reset/password", this::resetPassword);
        server.route("/center/index", this::centerIndex);
        server.route("/feedback/save", this::feedback);
        server.route("/upload/head/image", this::uploadHead);
        server.route("/upload/image", this::uploadImage);
        server.route("/center/draft/save", this::saveDraft);
        server.route("/center/draft/page", this::draftPage);
        server.route("/center/draft/view", this::viewDraft);
        server.route("/center/draft/del", this::deleteDraft);
        server.route("/center/article/save", this::publish);
        server.route("/center/article/del", this::deleteArticle);
        server.route("/center/user/article/page", this::publishList);
        server.route("/version/check", this::version);
    }

    private String session(int userId) {
        String code = UUID.randomUUID().toString().replace("-", "");
        st.sessions.put(code, userId);
        return code;
    }

    private Object device(Req q) {
        Map<String, String> d = new LinkedHashMap<>(q.params);
        st.devices.put(q.s("deviceToken"), d);
        return ApiServer.envelope(0, 0, "ok", null);
    }

    private Object sendCode(Req q) {
        String mobile = q.s("mobile");
        int mode = q.i("mode", 0);
        if (!mobile.matches(MOBILE)) throw fail("手机号格式不正确");
        if (mode < 1 || mode > 3) throw fail("验证码类型错误");
        boolean known = st.userByMobile(mobile) != null;
        if (mode == 1 && known) throw fail("该手机号已注册");
        if (mode != 1 && !known) throw fail("该手机号未注册");
        String code = String.format("%06d", random.nextInt(1000000));
        st.codes.put(mobile + "#" + mode, code);
        st.lastCodes.put(mobile, code);
        st.verified.remove(mobile + "#" + mode);
        System.out.println("[api-server] SMS code for " + mobile + " (mode " + mode + "): " + code);
        return ok("验证码已发送");
    }

    /** Checks and uses up the code sent for (mobile, mode). */
    private void checkCode(String mobile, int mode, String code) {
        String key = mobile + "#" + mode;
        if (code.isEmpty() || !code.equals(st.codes.get(key))) throw fail("验证码错误或已失效");
        st.codes.remove(key);
    }

    private Object validate(Req q, int mode) {
        String mobile = q.s("mobile");
        checkCode(mobile, mode, q.s("validateCode"));
        st.verified.add(mobile + "#" + mode);
        return ok("验证成功");
    }

    private Object registerUser(Req q) {
        String mobile = q.s("mobile");
        String name = q.s("userName");
        String password = q.s("password");
        if (!st.verified.contains(mobile + "#1")) throw fail("请先验证手机号");
        if (!name.matches(NAME)) throw fail("用户名格式不正确");
        if (!password.matches(PASSWORD)) throw fail("密码格式不正确");
        if (st.userByName(name) != null) throw fail("用户名已存在");
        if (st.userByMobile(mobile) != null) throw fail("该手机号已注册");
        st.verified.remove(mobile + "#1");
        Store.User u = new Store.User();
        u.id = st.newId();
        u.userName = name;
        u.mobile = mobile;
        u.password = password;
        u.headImg = "";
        st.users.put(u.id, u);
        return ok(session(u.id));
    }

    private Object login(Req q) {
        Store.User u;
        if (q.params.containsKey("validateCode")) {
            String mobile = q.s("mobile");
            u = st.userByMobile(mobile);
            if (u == null) throw fail("该手机号未注册");
            checkCode(mobile, 2, q.s("validateCode"));
        } else {
            String name = q.s("userName");
            u = st.userByName(name);
            if (u == null) u = st.userByMobile(name);
            if (u == null || !u.password.equals(q.s("password"))) throw fail("用户名或密码错误");
        }
        return ok(session(u.id));
    }

    private Object logout(Req q) {
        st.sessions.remove(q.s("userCode"));
        return ok("已退出");
    }

    private Object updatePassword(Req q) {
        Store.User me = q.me();
        if (!me.password.equals(q.s("oldPassword"))) throw fail("原密码错误");
        if (!q.s("password").matches(PASSWORD)) throw fail("密码格式不正确");
        me.password = q.s("password");
        return ok(q.s("userCode"));
    }

    private Object resetPassword(Req q) {
        String mobile = q.s("mobile");
        Store.User u = st.userByMobile(mobile);
        if (u == null) throw fail("该手机号未注册");
        if (!st.verified.contains(mobile + "#3")) throw fail("请先验证手机号");
        if (!q.s("password").equals(q.s("confirmPassword"))) throw fail("两次输入的密码不一致");
        if (!q.s("password").matches(PASSWORD)) throw fail("密码格式不正确");
        st.verified.remove(mobile + "#3");
        u.password = q.s("password");
        return ok(session(u.id));
    }

    private Object centerIndex(Req q) {
        Store.User me = q.me();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userId", me.id);
        m.put("id", me.id);
        m.put("userName", me.userName);
        m.put("headImg", me.headImg);
        m.put("userTag", Store.tags(me.tags));
        m.put("publish", st.postsOf(me.id).size());
        m.put("collection", st.collectCount(me.id));
        m.put("follow", st.followIds(me.id, 1).size());
        m.put("fans", st.followIds(me.id, 0).size());
        m.put("newComment", me.newComment);
        m.put("newThumbUp", me.newThumbUp);
        m.put("draft", st.draftCount(me.id));
        return ok(m);
    }

    private Object feedback(Req q) {
        String text = q.s("context");
        if (text.isEmpty()) throw new ApiServer.ApiError(1, "反馈内容不能为空", "反馈内容不能为空");
        Integer uid = q.uid();
        st.feedback.add(new String[]{uid == null ? "" : String.valueOf(uid), q.s("source"), text, Store.fmt(st.now())});
        return ok("提交成功");
    }

    /** Keeps the uploaded file part "file" and gives back its URL on this server. */
    private String store(Req q) {
        ApiServer.Upload file = q.files.get("file");
        if (file == null || file.data.length == 0) throw fail("没有收到图片");
        String ext = file.filename.replaceAll("^.*?(\\.[A-Za-z0-9]{1,5})?$", "$1").toLowerCase();
        String type = file.type;
        if (ext.equals(".jpg") || ext.equals(".jpeg")) type = "image/jpeg";
        if (ext.equals(".png")) type = "image/png";
        String name = "u" + st.newId() + ext;
        st.putFile(name, type, file.data);
        return st.fileUrl(name);
    }

    private Object uploadHead(Req q) {
        Store.User me = q.me();
        me.headImg = store(q);
        return ok(me.headImg);
    }

    private Object uploadImage(Req q) {
        q.me();
        return ok(store(q));
    }

    private Store.Draft ownDraft(Store.User me, int id) {
        Store.Draft d = st.drafts.get(id);
        if (d == null || d.userId != me.id) throw fail("草稿不存在或已删除");
        return d;
    }

    private Object saveDraft(Req q) {
        Store.User me = q.me();
        Store.Draft d;
        if (q.i("id", 0) > 0) {
            d = ownDraft(me, q.i("id", 0));
        } else {
            d = new Store.Draft();
            d.id = st.newId();
            d.userId = me.id;
            d.created = st.now();
            st.drafts.put(d.id, d);
        }
        d.title = q.s("title");
        d.html = q.params.containsKey("articleConent") ? q.params.get("articleConent") : "";
        d.updated = st.now();
        return ok(d.id);
    }

    private Object draftPage(Req q) {
        Store.User me = q.me();
        List<Store.Draft> mine = new ArrayList<>();
        for (Store.Draft d : st.drafts.values()) {
            if (d.userId == me.id) mine.add(d);
        }
        mine.sort((x, y) -> Long.compare(y.updated, x.updated));
        List<Object> rows = new ArrayList<>();
        for (Store.Draft d : mine) rows.add(st.draft(d));
        return ok(page(rows, q, 20));
    }

    private Object viewDraft(Req q) {
        return ok(st.draft(ownDraft(q.me(), q.i("id", 0))));
    }

    private Object deleteDraft(Req q) {
        Store.Draft d = ownDraft(q.me(), q.i("id", 0));
        st.drafts.remove(d.id);
        return ok("删除成功");
    }

    private Object publish(Req q) {
        Store.User me = q.me();
        String title = q.s("title");
        String html = q.params.containsKey("articleConent") ? q.params.get("articleConent") : "";
        if (title.isEmpty()) throw fail("标题不能为空");
        Store.Art a = new Store.Art();
        a.id = st.newId();
        a.articleType = 1;
        a.post = true;
        a.authorId = me.id;
        a.source = me.userName;
        a.title = title;
        a.html = html;
        a.time = st.now();
        a.images.addAll(Store.imagesOf(html));
        a.templateId = a.images.isEmpty() ? 4 : a.images.size() >= 3 ? 3 : 1;
        st.arts.put(a.id, a);
        Store.Draft d = st.drafts.get(q.i("webmagicId", 0));
        if (d != null && d.userId == me.id) st.drafts.remove(d.id);
        return ok(String.valueOf(a.id));
    }

    private Object deleteArticle(Req q) {
        Store.User me = q.me();
        Store.Art a = st.arts.get(q.i("articleId", 0));
        if (a == null) throw fail("文章不存在或已删除！");
        if (!a.post || a.authorId != me.id) throw fail("无权删除");
        st.arts.remove(a.id);
        return ok("删除成功");
    }

    private Object publishList(Req q) {
        Integer me = q.uid();
        int userId = q.params.containsKey("userId") ? q.i("userId", 0) : q.me().id;
        if (st.users.get(userId) == null) throw fail("用户不存在");
        List<Object> rows = new ArrayList<>();
        for (Store.Art a : st.postsOf(userId)) rows.add(st.record(a, me));
        return ok(page(rows, q, 20));
    }

    private Object version(Req q) {
        String client = q.s("version");
        boolean newer = compareVersion(st.latestVersion, client) > 0;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("newAppVersion", newer ? st.latestVersion : client);
        m.put("updateType", newer ? st.updateType : 0);
        m.put("updateMsg", newer ? st.updateMsg : "已是最新版本");
        if (newer) st.putFile("update.apk", "application/vnd.android.package-archive", new byte[]{'P', 'K', 5, 6});
        m.put("downUrl", newer ? st.fileUrl("update.apk") : "");
        m.put("position", 0);
        return ok(m);
    }

    private static int compareVersion(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? number(x[i]) : 0;
            long r = i < y.length ? number(y[i]) : 0;
            if (p != r) return p > r ? 1 : -1;
        }
        return 0;
    }

    private static long number(String part) {
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
