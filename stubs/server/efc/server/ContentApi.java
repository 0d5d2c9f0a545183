/*
 * Part of the stand-in for the app's backend (see ApiServer): channels, feeds, the knowledge base,
 * gallery / video details, share, search, FM audio, and the plain web pages behind /page.
 */
package efc.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import efc.server.ApiServer.Req;

import static efc.server.ApiServer.fail;
import static efc.server.ApiServer.ok;
import static efc.server.ApiServer.page;

class ContentApi {
    private static final Comparator<Store.Art> FEED_ORDER = (x, y) ->
            x.topper != y.topper ? y.topper - x.topper : Long.compare(y.time, x.time);

    private final ApiServer server;
    private final Store st;

    ContentApi(ApiServer server) {
        this.server = server;
        this.st = server.store;
    }

    void register() {
        server.route("/channel/list", this::channelList);
        server.route("/channel/manage/list", this::channelManage);
        server.route("/channel/batch/update", this::channelUpdate);
        server.route("/article/page", this::articlePage);
        server.route("/fucai/article/page", this::fucaiPage);
        server.route("/knows/category/list", this::categoryList);
        server.route("/knows/category/page", this::categoryPage);
        server.route("/knows/expert/list", this::expertList);
        server.route("/article/pro/details", this::details);
        server.route("/share", this::share);
        server.route("/article/search", this::search);
        server.route("/article/suggest", this::suggest);
        server.route("/article/page/audio", this::audioPage);
        server.route("/article/page/audio/collection", this::audioCollection);
        server.route("/article/page/audio/next", this::audioNext);
    }

    // ---- channels

    private List<Integer> subscribed(Req q) {
        List<Integer> ids = st.subscriptions.get(q.s("appKey"));
        return ids != null ? ids : st.defaultChannels;
    }

    private Map<String, Object> channel(Store.Channel c, int sort) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", c.id);
        m.put("channelName", c.name);
        m.put("channelType", c.type);
        m.put("isLocate", sort == 0 ? 1 : 0);
        m.put("status", 0);
        m.put("sort", sort);
        m.put("remarks", "");
        m.put("createTime", 0L);
        m.put("isDelete", 0);
        int sum = 0;
        for (Store.Art a : st.arts.values()) {
            if (a.channels.contains(c.id)) sum++;
        }
        m.put("articleSum", sum);
        return m;
    }

    private List<Object> channels(List<Integer> ids) {
        List<Object> list = new ArrayList<>();
        for (int id : ids) list.add(channel(st.channels.get(id), list.size()));
        return list;
    }

    private Object channelList(Req q) {
        int type = q.i("channelType", 0);
        if (type == 1) return ok(channels(subscribed(q)));
        if (type != 2) throw fail("频道类型错误");
        List<Integer> ids = new ArrayList<>();
        for (Store.Channel c : st.channels.values()) {
            if (c.type == 2) ids.add(c.id);
        }
        return ok(channels(ids));
    }

    private Object channelManage(Req q) {
        List<Integer> mine = subscribed(q);
        List<Integer> others = new ArrayList<>();
        for (Store.Channel c : st.channels.values()) {
            if (c.type == 1 && !mine.contains(c.id)) others.add(c.id);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("channel1", channels(mine));
        m.put("channel2", channels(others));
        return ok(m);
    }

    /** Saves the device's home tabs in the given order; the first home channel stays pinned first. */
    private Object channelUpdate(Req q) {
        Set<Integer> ids = new LinkedHashSet<>();
        int pinned = st.defaultChannels.get(0);
        ids.add(pinned);
        for (String part : q.s("channelIds").split(",")) {
            try {
                Store.Channel c = st.channels.get(Integer.parseInt(part.trim()));
                if (c != null && c.type == 1) ids.add(c.id);
            } catch (NumberFormatException e) {
                throw fail("频道参数错误");
            }
        }
        st.subscriptions.put(q.s("appKey"), new ArrayList<>(ids));
        return ok("保存成功");
    }

    // ---- feeds

    private List<Object> records(List<Store.Art> list, Req q) {
        List<Object> rows = new ArrayList<>();
        for (Store.Art a : list) rows.add(st.record(a, q.uid()));
        return rows;
    }

    private Object articlePage(Req q) {
        int channelId = q.i("channelId", 0);
        if (!st.channels.containsKey(channelId)) throw fail("频道不存在");
        List<Store.Art> list = new ArrayList<>();
        for (Store.Art a : st.arts.values()) {
            if (a.channels.contains(channelId)) list.add(a);
        }
        list.sort(FEED_ORDER);
        return ok(page(records(list, q), q, 10));
    }

    /** 复材圈: 13 hot, 14 latest, 15 posts of the users the caller follows; 13 also lists the items placed in it. */
    private Object fucaiPage(Req q) {
        int channelId = q.i("channelId", 0);
        if (channelId < 13 || channelId > 15) throw fail("频道不存在");
        Integer me = q.uid();
        List<Store.Art> list = new ArrayList<>();
        for (Store.Art a : st.arts.values()) {
            if (a.post && (channelId != 15 || me != null && st.follows(me, a.authorId))
                    || !a.post && a.channels.contains(channelId)) list.add(a);
        }
        if (channelId == 13) {
            list.sort((x, y) -> hot(y) != hot(x) ? hot(y) - hot(x) : Long.compare(y.time, x.time));
        } else {
            list.sort((x, y) -> Long.compare(y.time, x.time));
        }
        return ok(page(records(list, q), q, 5));
    }

    private static int hot(Store.Art a) {
        return a.readNum + 10 * a.likesNum + 5 * a.commentNum;
    }

    // ---- knowledge base

    private Object categoryList(Req q) {
        int type = q.i("type", 0);
        int parentId = q.i("parentId", 0);
        List<Object> list = new ArrayList<>();
        for (Store.Category c : st.categories.values()) {
            if (c.type != type || c.parentId != parentId) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", c.id);
            m.put("name", c.name);
            m.put("parentId", c.parentId);
            m.put("level", c.level);
            m.put("type", c.type);
            m.put("sort", list.size());
            m.put("isDelete", 0);
            list.add(m);
        }
        return ok(list);
    }

    /** True when the category id is the node itself or one of its ancestors. */
    private boolean within(int categoryId, int node) {
        for (Store.Category c = st.categories.get(categoryId); c != null; c = st.categories.get(c.parentId)) {
            if (c.id == node) return true;
        }
        return false;
    }

    private static boolean contains(String text, String keyword) {
        return text != null && text.toLowerCase().contains(keyword.toLowerCase());
    }

    private Object categoryPage(Req q) {
        int type = q.i("articleType", 0);
        int c0 = q.i("categoryId0", 0), c1 = q.i("categoryId1", 0), c2 = q.i("categoryId2", 0), c3 = q.i("categoryId3", 0);
        String keyword = q.s("keyword");
        List<Store.Art> list = new ArrayList<>();
        for (Store.Art a : st.arts.values()) {
            if (a.articleType != type || a.layout() || a.post) continue;
            if (c0 > 0 && !within(a.cat0, c0)) continue;
            if (c1 > 0 && a.cat1 != c1) continue;
            if (c2 > 0 && !containsInt(a.cat2, c2)) continue;
            if (c3 > 0 && a.cat3 != c3) continue;
            if (!keyword.isEmpty() && !contains(a.title, keyword)) continue;
            list.add(a);
        }
        list.sort((x, y) -> Long.compare(y.time, x.time));
        return ok(page(records(list, q), q, 10));
    }

    private static boolean containsInt(int[] values, int v) {
        for (int x : values) {
            if (x == v) return true;
        }
        return false;
    }

    private Object expertList(Req q) {
        List<Object> rows = new ArrayList<>();
        for (Store.Expert e : st.experts.values()) {
            if (contains(e.name, q.s("name"))) rows.add(st.expert(e, q.uid()));
        }
        return ok(page(rows, q, 10));
    }

    // ---- gallery / video details and share

    private Store.Art article(int id) {
        Store.Art a = st.arts.get(id);
        if (a == null || a.layout()) throw fail("文章不存在或已删除！");
        return a;
    }

    private Map<String, Object> playItem(Store.Art v, int current) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", v.id);
        m.put("articleId", v.id);
        m.put("articleTitle", v.title);
        m.put("listImageUrl1", v.image(0));
        m.put("source", v.source);
        m.put("time", Store.fmt(v.time));
        m.put("readNum", v.readNum);
        m.put("isTopper", v.id == current ? 1 : 0);
        return m;
    }

    /** Gallery (ImgDetail) and video (VideoDetail) fields in one object; readNum counts the view. */
    private Object details(Req q) {
        Store.Art a = article(q.i("articleId", 0));
        Integer me = q.uid();
        a.readNum++;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", a.id);
        m.put("title", a.title);
        m.put("source", a.source);
        m.put("timeString", Store.fmt(a.time));
        m.put("readNum", a.readNum);
        m.put("unrealReadNum", 0);
        m.put("commentNum", a.commentNum);
        m.put("likesNum", a.likesNum);
        m.put("isCollection", me != null && st.collect(me, 0, a.id) != null ? 0 : 1);
        m.put("isThumbUp", me != null && st.artLikes.contains(me + ":" + a.id) ? 0 : 1);
        m.put("artTagList", Store.tags(a.tags));
        m.put("listImageUrl1", a.image(0));
        List<Object> images = new ArrayList<>();
        List<String[]> set = new ArrayList<>(a.imgSet);
        if (set.isEmpty()) {
            for (String url : a.images) set.add(new String[]{url, ""});
        }
        for (String[] img : set) {
            Map<String, Object> i = new LinkedHashMap<>();
            i.put("id", images.size() + 1);
            i.put("imgUrl", img[0]);
            i.put("introduce", img[1]);
            images.add(i);
        }
        m.put("imgSet", images);
        List<Object> playlist = new ArrayList<>();
        if (a.videoUrl != null) {
            m.put("videoUrl", a.videoUrl);
            m.put("size", a.size);
            List<Store.Art> videos = new ArrayList<>();
            for (Store.Art v : st.arts.values()) {
                if (v.videoUrl != null) videos.add(v);
            }
            videos.sort((x, y) -> Long.compare(y.time, x.time));
            for (Store.Art v : videos.subList(0, Math.min(10, videos.size()))) playlist.add(playItem(v, a.id));
        }
        m.put("articleList", playlist);
        return ok(m);
    }

    /** type 0/3/4 article, 1 user, 2 the app itself, 5 audio. */
    private Object share(Req q) {
        int id = q.i("id", 0);
        int type = q.i("type", 0);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("shareOpen", 1);
        if (type == 0 || type == 3 || type == 4) {
            Store.Art a = article(id);
            m.put("title", a.title);
            m.put("shareDesc", "来自" + a.source);
            m.put("imageUrl", a.image(0));
            m.put("redirectUrl", st.pageUrl(a.id, type));
        } else if (type == 1) {
            Store.User u = st.users.get(id);
            if (u == null) throw fail("用户不存在");
            m.put("title", u.userName);
            m.put("shareDesc", "发表文章(" + st.postsOf(u.id).size() + ")");
            m.put("imageUrl", u.headImg);
            m.put("redirectUrl", st.pageUrl(u.id, 1));
        } else if (type == 2) {
            m.put("title", "复合材料资讯客户端");
            m.put("shareDesc", "行业资讯、产品库、技术库、标准库，一个应用全知道");
            m.put("imageUrl", st.fileUrl("seed0.png"));
            m.put("redirectUrl", st.base + "/page");
        } else if (type == 5) {
            Store.Audio a = st.audios.get(id);
            if (a == null) throw fail("播报不存在或已删除！");
            m.put("title", a.title);
            m.put("shareDesc", a.source);
            m.put("imageUrl", a.image);
            m.put("redirectUrl", a.audioUrl);
        } else {
            throw fail("获取分享信息失败!");
        }
        return ok(m);
    }

    // ---- search

    private boolean matches(Store.Art a, String keyword) {
        if (contains(a.title, keyword)) return true;
        for (String t : a.tags) {
            if (contains(t, keyword)) return true;
        }
        return false;
    }

    /** articleType 1 news (incl. posts), 2 products, 3 literature (technology and standards). */
    private Object search(Req q) {
        String keyword = q.s("keyword");
        int type = q.i("articleType", 1);
        List<Store.Art> list = new ArrayList<>();
        for (Store.Art a : st.arts.values()) {
            boolean kind = type == 3 ? a.articleType == 3 || a.articleType == 4 : a.articleType == type;
            if (kind && !a.layout() && !keyword.isEmpty() && matches(a, keyword)) list.add(a);
        }
        list.sort((x, y) -> Long.compare(y.time, x.time));
        return ok(page(records(list, q), q, 10));
    }

    private Object suggest(Req q) {
        String keyword = q.s("keyword");
        List<Store.Art> list = new ArrayList<>();
        for (Store.Art a : st.arts.values()) {
            if (!a.layout() && !keyword.isEmpty() && contains(a.title, keyword)) list.add(a);
        }
        list.sort((x, y) -> Long.compare(y.time, x.time));
        Set<String> titles = new LinkedHashSet<>();
        for (Store.Art a : list) {
            if (titles.size() < 10) titles.add(a.title);
        }
        return ok(new ArrayList<>(titles));
    }

    // ---- audio

    private List<Store.Audio> audios() {
        List<Store.Audio> list = new ArrayList<>(st.audios.values());
        list.sort((x, y) -> Long.compare(y.time, x.time));
        return list;
    }

    private Object audioPage(Req q) {
        List<Object> rows = new ArrayList<>();
        for (Store.Audio a : audios()) rows.add(st.audio(a, q.uid()));
        return ok(page(rows, q, 50));
    }

    private Object audioCollection(Req q) {
        Store.User me = q.me();
        List<Object> rows = new ArrayList<>();
        for (int i = st.collects.size() - 1; i >= 0; i--) {
            Store.Collect c = st.collects.get(i);
            Store.Audio a = st.audios.get(c.targetId);
            if (c.userId == me.id && c.type == 4 && a != null) rows.add(st.audio(a, me.id));
        }
        return ok(page(rows, q, 50));
    }

    /** The audio after id in list order; id 0 gives the first one. */
    private Object audioNext(Req q) {
        int id = q.i("id", 0);
        List<Store.Audio> list = audios();
        int next = 0;
        if (id != 0) {
            Store.Audio current = st.audios.get(id);
            if (current == null) throw fail("播报不存在或已删除！");
            next = list.indexOf(current) + 1;
        }
        if (next >= list.size()) throw fail("已经是最后一篇了！");
        Store.Audio a = list.get(next);
        a.readNum++;
        return ok(st.audio(a, q.uid()));
    }

    // ---- web pages (detail links, banners, shares)

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** /page?id=&type= : 0/3/4 article, 1 user, 2 expert; without id the app's own page. */
    static String webPage(Store st, Req q) {
        int id = q.i("id", 0);
        int type = q.i("type", 0);
        String title;
        String body;
        Store.Art a = st.arts.get(id);
        Store.User u = st.users.get(id);
        Store.Expert e = st.experts.get(id);
        if ((type == 0 || type == 3 || type == 4) && a != null && !a.layout()) {
            title = esc(a.title);
            body = "<p>" + esc(a.source) + " " + Store.fmt(a.time) + "</p>" + a.html;
        } else if (type == 1 && u != null) {
            title = esc(u.userName);
            StringBuilder b = new StringBuilder("<ul>");
            for (Store.Art p : st.postsOf(u.id)) {
                b.append("<li><a href=\"").append(st.pageUrl(p.id, 0)).append("\">").append(esc(p.title)).append("</a></li>");
            }
            body = b.append("</ul>").toString();
        } else if (type == 2 && e != null) {
            title = esc(e.name);
            body = "<p>领域：" + esc(e.domain) + "</p><p>单位：" + esc(e.institution) + "</p>";
        } else if (!q.params.containsKey("id")) {
            title = "复合材料资讯客户端";
            body = "<p>行业资讯、产品库、技术库、标准库。</p>";
        } else {
            title = "页面不存在";
            body = "<p>内容不存在或已删除。</p>";
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }
}
