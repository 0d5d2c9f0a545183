/*
 * Part of the stand-in for the app's backend (see ApiServer): users and follows, comments, likes
 * and collections, and the personal lists built from them.
 */
package efc.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import efc.server.ApiServer.Req;

import static efc.server.ApiServer.fail;
import static efc.server.ApiServer.ok;
import static efc.server.ApiServer.page;

class SocialApi {
    private final ApiServer server;
    private final Store st;

    SocialApi(ApiServer server) {
        this.server = server;
        this.st = server.store;
    }

    void register() {
        server.route("/user/page", this::userPage);
        server.route("/user/view", this::userView);
        server.route("/center/follow", this::follow);
        server.route("/center/follow/list", this::followList);
        server.route("/article/comment/list", this::commentList);
        server.route("/center/comment/insert", this::comment);
        server.route("/center/comment/list", this::myComments);
        server.route("/center/thumbup/insert", this::thumbUp);
        server.route("/center/thumbup/list", this::thumbUpList);
        server.route("/center/collection", this::collect);
        server.route("/center/isCollection", this::isCollection);
        server.route("/center/collection/article/list", this::collectionList);
        server.route("/center/collection/expert/list", this::collectedExperts);
    }

    /** The user named by userId, else the caller (login required). */
    private int owner(Req q) {
        if (!q.params.containsKey("userId")) return q.me().id;
        int id = q.i("userId", 0);
        if (st.users.get(id) == null) throw fail("用户不存在");
        return id;
    }

    private Object userPage(Req q) {
        String name = q.s("userName").toLowerCase();
        List<Object> rows = new ArrayList<>();
        for (Store.User u : st.users.values()) {
            if (u.userName.toLowerCase().contains(name)) rows.add(st.follow(u, q.uid()));
        }
        return ok(page(rows, q, 20));
    }

    private Object userView(Req q) {
        Store.User u = st.users.get(q.i("userId", 0));
        if (u == null) throw fail("用户不存在");
        Integer me = q.uid();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", u.id);
        m.put("userName", u.userName);
        m.put("headImg", u.headImg);
        m.put("tagList", Store.tags(u.tags));
        m.put("followType", st.followType(me, u.id));
        m.put("publish", st.postsOf(u.id).size());
        m.put("collection", st.collectCount(u.id));
        m.put("follow", st.followIds(u.id, 1).size());
        m.put("fans", st.followIds(u.id, 0).size());
        m.put("expertId", u.expertId);
        List<Object> articles = new ArrayList<>();
        for (Store.Art a : st.postsOf(u.id)) {
            if (articles.size() < 10) articles.add(st.record(a, me));
        }
        m.put("articleList", articles);
        return ok(m);
    }

    private Object follow(Req q) {
        Store.User me = q.me();
        int target = q.i("followId", 0);
        if (st.users.get(target) == null) throw fail("用户不存在");
        if (target != me.id) {
            if (st.follows(me.id, target)) {
                st.follows.removeIf(f -> f[0] == me.id && f[1] == target);
            } else {
                st.follows.add(new int[]{me.id, target});
            }
        }
        return ok(st.followType(me.id, target));
    }

    private Object followList(Req q) {
        int userId = owner(q);
        Integer me = q.uid();
        List<Object> rows = new ArrayList<>();
        for (int id : st.followIds(userId, q.i("type", 1))) {
            Store.User u = st.users.get(id);
            if (u != null) rows.add(st.follow(u, me));
        }
        return ok(page(rows, q, 10));
    }

    private Object commentList(Req q) {
        int articleId = q.i("articleId", 0);
        if (st.arts.get(articleId) == null) throw fail("文章不存在或已删除！");
        List<Object> rows = new ArrayList<>();
        for (Store.Comment c : newestComments()) {
            if (c.articleId == articleId) rows.add(st.comment(c, q.uid()));
        }
        return ok(page(rows, q, 20));
    }

    private List<Store.Comment> newestComments() {
        List<Store.Comment> list = new ArrayList<>(st.comments.values());
        list.sort((x, y) -> Long.compare(y.time, x.time));
        return list;
    }

    private Object comment(Req q) {
        Store.User me = q.me();
        Store.Art a = st.arts.get(q.i("articleId", 0));
        if (a == null) throw fail("文章不存在或已删除！");
        String text = q.s("context");
        if (text.isEmpty()) throw fail("评论内容不能为空");
        Store.Comment c = new Store.Comment();
        c.id = st.newId();
        c.articleId = a.id;
        c.userId = me.id;
        c.text = text;
        c.time = st.now();
        st.comments.put(c.id, c);
        a.commentNum++;
        Store.User author = st.users.get(a.authorId);
        if (author != null && author.id != me.id) author.newComment++;
        return ok(String.valueOf(c.id));
    }

    /** type 1: comments on the caller's articles (clears the badge); otherwise the caller's own comments. */
    private Object myComments(Req q) {
        Store.User me = q.me();
        int tab = q.i("type", 0);
        me.newComment = 0;
        List<Object> rows = new ArrayList<>();
        // My comments and the comments on my articles, one tab per article kind as the collection tabs
        for (Store.Comment c : newestComments()) {
            Store.Art a = st.arts.get(c.articleId);
            if (a == null || (c.userId != me.id && a.authorId != me.id)) continue;
            int kind = a.articleType <= 1 ? 0 : a.articleType == 2 ? 1 : 2;
            if (kind == tab) rows.add(st.comment(c, me.id));
        }
        return ok(page(rows, q, 10));
    }

    /** Toggles a like on an article (type 0) or a comment (type 1); data "0" liked, "1" removed. */
    private Object thumbUp(Req q) {
        Store.User me = q.me();
        Store.Art a = st.arts.get(q.i("articleId", 0));
        if (q.i("type", 0) == 1) {
            Store.Comment c = st.comments.get(q.i("commentId", 0));
            if (c == null) throw fail("评论不存在或已删除");
            if (c.likers.remove(me.id)) {
                st.removeThumbUp(1, me.id, c.articleId, c.id);
                return ok("1");
            }
            c.likers.add(me.id);
            st.addThumbUp(1, me.id, c.userId, c.articleId, c.id);
            return ok("0");
        }
        if (a == null) throw fail("文章不存在或已删除！");
        if (st.artLikes.remove(me.id + ":" + a.id)) {
            a.likesNum--;
            st.removeThumbUp(0, me.id, a.id, 0);
            return ok("1");
        }
        st.artLikes.add(me.id + ":" + a.id);
        a.likesNum++;
        st.addThumbUp(0, me.id, a.authorId, a.id, 0);
        return ok("0");
    }

    private Object thumbUpList(Req q) {
        Store.User me = q.me();
        me.newThumbUp = 0;
        List<Object> rows = new ArrayList<>();
        for (int i = st.thumbUps.size() - 1; i >= 0; i--) {
            Store.ThumbUp t = st.thumbUps.get(i);
            if (t.ownerId == me.id && st.arts.containsKey(t.articleId)) rows.add(st.thumbUp(t));
        }
        return ok(page(rows, q, 10));
    }

    /** Toggles a collection; data 0 = now collected, 1 = removed. */
    private Object collect(Req q) {
        Store.User me = q.me();
        int type = q.i("type", 0);
        int id = q.i("articleId", 0);
        boolean exists = type == 4 ? st.audios.containsKey(id) : type == 3 ? st.experts.containsKey(id) : st.arts.containsKey(id);
        if (!exists) throw fail("内容不存在或已删除！");
        Store.Collect c = st.collect(me.id, type, id);
        if (c != null) {
            st.collects.remove(c);
            return ok(1);
        }
        st.addCollect(me.id, type, id);
        return ok(0);
    }

    private Object isCollection(Req q) {
        Store.User me = q.me();
        return ok(st.collect(me.id, q.i("type", 0), q.i("articleId", 0)) != null ? 0 : 1);
    }

    /** Tab 0 news (articleType 1), 1 products (2), 2 literature (3 and 4); newest collection first. */
    private Object collectionList(Req q) {
        int userId = owner(q);
        int tab = q.i("type", 0);
        List<Object> rows = new ArrayList<>();
        for (int i = st.collects.size() - 1; i >= 0; i--) {
            Store.Collect c = st.collects.get(i);
            Store.Art a = st.arts.get(c.targetId);
            if (c.userId != userId || c.type == 3 || c.type == 4 || a == null) continue;
            int kind = a.articleType <= 1 ? 0 : a.articleType == 2 ? 1 : 2;
            if (kind == tab) rows.add(st.record(a, q.uid()));
        }
        return ok(page(rows, q, 10));
    }

    /** Experts the user collected or whose account the user follows. */
    private Object collectedExperts(Req q) {
        int userId = owner(q);
        List<Object> rows = new ArrayList<>();
        for (Store.Expert e : st.experts.values()) {
            if (st.follows(userId, e.userId) || st.collect(userId, 3, e.id) != null) rows.add(st.expert(e, q.uid()));
        }
        return ok(page(rows, q, 10));
    }
}
