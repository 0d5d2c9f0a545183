/*
 * Part of the stand-in for the app's backend (see ApiServer): the in-memory state, the seed data
 * set and the JSON views (maps) of the entities as the app's entity classes read them.
 */
package efc.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

class Store {

    static class User {
        int id, expertId, newComment, newThumbUp;
        String userName, mobile, password, headImg;
        List<String> tags = new ArrayList<>();
    }

    static class Channel {
        int id, type;
        String name;
    }

    static class Art {
        int id, articleType, templateId, readNum, likesNum, commentNum, authorId, topper;
        int cat0, cat1, cat3;
        int[] cat2 = new int[0];
        boolean post;                  // 复材圈 post written by a user
        String title, html = "", source = "", videoUrl, duration;
        float size;
        long time;
        Set<Integer> channels = new HashSet<>();
        List<String> images = new ArrayList<>();
        List<String> tags = new ArrayList<>();
        List<String[]> imgSet = new ArrayList<>();   // {url, introduce}
        List<Integer> groupIds = new ArrayList<>();  // banner / ad targets

        boolean layout() {
            return templateId >= 6 && templateId <= 12;
        }

        String image(int i) {
            return i < images.size() ? images.get(i) : "";
        }
    }

    static class Audio {
        int id, readNum;
        String title, audioUrl, image, source, duration;
        long time;
    }

    static class Category {
        int id, type, parentId, level;
        String name;
    }

    static class Expert {
        int id, userId;
        String name, headUrl, domain, institution;
    }

    static class Comment {
        int id, articleId, userId;
        String text;
        long time;
        Set<Integer> likers = new HashSet<>();
    }

    /** A like someone received: type 0 on an article, 1 on a comment. */
    static class ThumbUp {
        int id, type, likerId, ownerId, articleId, commentId;
        long time;
    }

    static class Collect {
        int userId, type, targetId;
        long time;
    }

    static class Draft {
        int id, userId;
        String title, html;
        long created, updated;
    }

    final String base;
    private int nextId = 1000;
    private long clock;
    private boolean seeding;

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> sessions = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();          // mobile#mode -> code
    final Map<String, String> lastCodes = new HashMap<>();      // mobile -> latest code
    final Set<String> verified = new HashSet<>();               // mobile#mode passed validation
    final Map<String, Map<String, String>> devices = new HashMap<>();
    final Map<Integer, Channel> channels = new LinkedHashMap<>();
    final Map<String, List<Integer>> subscriptions = new HashMap<>(); // appKey -> channel ids
    final List<Integer> defaultChannels = new ArrayList<>();
    final Map<Integer, Art> arts = new LinkedHashMap<>();
    final Map<Integer, Audio> audios = new LinkedHashMap<>();
    final Map<Integer, Category> categories = new LinkedHashMap<>();
    final Map<Integer, Expert> experts = new LinkedHashMap<>();
    final List<int[]> follows = new ArrayList<>();              // {follower, followed}, oldest first
    final List<Collect> collects = new ArrayList<>();
    final Set<String> artLikes = new HashSet<>();               // userId:articleId
    final Map<Integer, Comment> comments = new LinkedHashMap<>();
    final List<ThumbUp> thumbUps = new ArrayList<>();
    final Map<Integer, Draft> drafts = new LinkedHashMap<>();
    final List<String[]> feedback = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> fileTypes = new HashMap<>();
    String latestVersion = "1.0.0";
    int updateType;
    String updateMsg = "";

    Store(String base) {
        this.base = base;
        clock = System.currentTimeMillis() - 12L * 24 * 3600 * 1000;
        seeding = true;
        seed();
        seeding = false;
    }

    int newId() {
        return nextId++;
    }

    /**
     * Now, but strictly increasing so that "newest first" keeps the order things happened in. Seed
     * data is spread an hour apart over the past days.
     */
    long now() {
        clock = seeding ? clock + 3600 * 1000 : Math.max(clock + 1000, System.currentTimeMillis());
        return clock;
    }

    String fileUrl(String name) {
        return base + "/files/" + name;
    }

    String pageUrl(int id, int type) {
        return base + "/page?id=" + id + "&type=" + type;
    }

    void putFile(String name, String type, byte[] data) {
        files.put(name, data);
        fileTypes.put(name, type);
    }

    static String fmt(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }

    // ---- lookups and relations

    User userByName(String name) {
        for (User u : users.values()) {
            if (u.userName.equals(name)) return u;
        }
        return null;
    }

    User userByMobile(String mobile) {
        for (User u : users.values()) {
            if (u.mobile.equals(mobile)) return u;
        }
        return null;
    }

    boolean follows(int a, int b) {
        for (int[] f : follows) {
            if (f[0] == a && f[1] == b) return true;
        }
        return false;
    }

    /** -1 self, 0 I follow them, 1 mutual, 2 not following (also for anonymous callers). */
    int followType(Integer me, int target) {
        if (me == null) return 2;
        if (me == target) return -1;
        if (!follows(me, target)) return 2;
        return follows(target, me) ? 1 : 0;
    }

    /** Ids that user follows (type 1) or that follow the user (type 0), newest first. */
    List<Integer> followIds(int userId, int type) {
        List<Integer> ids = new ArrayList<>();
        for (int[] f : follows) {
            if (type == 1 && f[0] == userId) ids.add(f[1]);
            if (type != 1 && f[1] == userId) ids.add(f[0]);
        }
        Collections.reverse(ids);
        return ids;
    }

    Collect collect(int userId, int type, int targetId) {
        for (Collect c : collects) {
            if (c.userId == userId && c.type == type && c.targetId == targetId) return c;
        }
        return null;
    }

    int collectCount(int userId) {
        int n = 0;
        for (Collect c : collects) {
            if (c.userId == userId) n++;
        }
        return n;
    }

    List<Art> postsOf(int userId) {
        List<Art> list = new ArrayList<>();
        for (Art a : arts.values()) {
            if (a.post && a.authorId == userId) list.add(a);
        }
        list.sort((x, y) -> Long.compare(y.time, x.time));
        return list;
    }

    int draftCount(int userId) {
        int n = 0;
        for (Draft d : drafts.values()) {
            if (d.userId == userId) n++;
        }
        return n;
    }

    static List<String> imagesOf(String html) {
        List<String> list = new ArrayList<>();
        Matcher m = Pattern.compile("<img[^>]*?src\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE)
                .matcher(html == null ? "" : html);
        while (m.find()) list.add(m.group(1));
        return list;
    }

    // ---- JSON views

    static List<Map<String, Object>> tags(List<String> names) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String n : names) {
            Map<String, Object> t = new LinkedHashMap<>();
            t.put("tagName", n);
            list.add(t);
        }
        return list;
    }

    /** The short author box of a 复材圈 post (UserMsgDto1). */
    Map<String, Object> author(User u, Integer me) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", u.id);
        m.put("userName", u.userName);
        m.put("headImg", u.headImg);
        m.put("followType", followType(me, u.id));
        m.put("tagList", tags(u.tags));
        return m;
    }

    Map<String, Object> record(Art a, Integer me) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", a.id);
        r.put("articleTitle", a.title);
        r.put("time", fmt(a.time));
        r.put("source", a.source);
        r.put("readNum", a.readNum);
        r.put("templateId", a.templateId);
        r.put("articleType", a.articleType);
        r.put("listImageUrl1", a.image(0));
        r.put("listImageUrl2", a.image(1));
        r.put("listImageUrl3", a.image(2));
        r.put("tags", a.tags);
        r.put("imageListNum", a.imgSet.size());
        r.put("videoDuration", a.duration == null ? "" : a.duration);
        r.put("likesNum", a.likesNum);
        r.put("isTopper", a.topper);
        r.put("categoryId0", a.cat0);
        r.put("categoryId1", a.cat1);
        r.put("categoryId2", a.cat2);
        r.put("categoryId3", a.cat3);
        r.put("channelIds", new ArrayList<>(a.channels));
        r.put("authorUserId", a.authorId);
        User author = users.get(a.authorId);
        if (author != null) {
            r.put("authorName", author.userName);
            r.put("userMsgDto", author(author, me));
        }
        if (a.layout()) r.put("articleGroups", groups(a));
        return r;
    }

    /** Banner / ad rows point to fixed articles; section rows show the latest content of their kind. */
    private List<Map<String, Object>> groups(Art row) {
        List<Map<String, Object>> list = new ArrayList<>();
        if (row.templateId <= 8) {
            for (int id : row.groupIds) {
                Art a = arts.get(id);
                if (a != null) list.add(group(a.title, a.image(0), a.readNum, fmt(a.time), pageUrl(a.id, 0), a.id));
            }
        } else if (row.templateId == 9 || row.templateId == 10) {
            List<Art> kind = new ArrayList<>();
            for (Art a : arts.values()) {
                boolean match = row.templateId == 9 ? a.articleType == 2 : a.articleType == row.articleType;
                if (match && !a.layout()) kind.add(a);
            }
            kind.sort((x, y) -> Long.compare(y.time, x.time));
            int type = row.templateId == 9 ? 3 : 4;
            for (Art a : kind.subList(0, Math.min(row.templateId == 9 ? 4 : 3, kind.size()))) {
                list.add(group(a.title, a.image(0), a.readNum, fmt(a.time), pageUrl(a.id, type), a.id));
            }
        } else if (row.templateId == 11) {
            for (Expert e : experts.values()) {
                list.add(group(e.name, e.headUrl, 0, "", pageUrl(e.id, 2), e.id));
            }
        } else {
            for (User u : users.values()) {
                if (!postsOf(u.id).isEmpty()) list.add(group(u.userName, u.headImg, 0, "", pageUrl(u.id, 1), u.id));
            }
        }
        return list;
    }

    private static Map<String, Object> group(String title, String image, int readNum, String time, String url, int id) {
        Map<String, Object> g = new LinkedHashMap<>();
        g.put("title", title);
        g.put("imageUrl", image);
        g.put("readNum", readNum);
        g.put("releaseTime", time);
        g.put("redirectUrl", url);
        g.put("articleId", id);
        return g;
    }

    /** A user row (Follow); never carries the password or session. */
    Map<String, Object> follow(User u, Integer me) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", u.id);
        m.put("userName", u.userName);
        m.put("headImg", u.headImg);
        m.put("userTag", tags(u.tags));
        m.put("publish", postsOf(u.id).size());
        m.put("followType", followType(me, u.id));
        m.put("expertId", u.expertId);
        return m;
    }

    Map<String, Object> expert(Expert e, Integer me) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", e.id);
        m.put("userId", e.userId);
        m.put("name", e.name);
        m.put("headUrl", e.headUrl);
        m.put("domain", e.domain);
        m.put("institution", e.institution);
        m.put("followType", followType(me, e.userId));
        m.put("isCollection", me != null && collect(me, 3, e.id) != null ? 0 : 1);
        return m;
    }

    Map<String, Object> audio(Audio a, Integer me) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", a.id);
        m.put("title", a.title);
        m.put("audioUrl", a.audioUrl);
        m.put("listImageUrl1", a.image);
        m.put("timeString", fmt(a.time));
        m.put("source", a.source);
        m.put("readNum", a.readNum);
        m.put("duration", a.duration);
        m.put("isCollection", me != null && collect(me, 4, a.id) != null ? 0 : 1);
        return m;
    }

    /** The article card fields shared by comment and like rows. */
    void card(Map<String, Object> m, Art a) {
        m.put("articleId", a.id);
        m.put("title", a.title);
        m.put("listImageUrl1", a.image(0));
        m.put("listImageUrl2", a.image(1));
        m.put("listImageUrl3", a.image(2));
        m.put("articleTag", tags(a.tags));
        m.put("source", a.source);
        m.put("stringReleaseTime", fmt(a.time));
        m.put("readNum", a.readNum);
        m.put("templateId", a.templateId);
        m.put("authorUserId", a.authorId);
        m.put("articleUserId", a.authorId);
    }

    Map<String, Object> comment(Comment c, Integer me) {
        Map<String, Object> m = new LinkedHashMap<>();
        User u = users.get(c.userId);
        m.put("id", c.id);
        m.put("commentUserId", c.userId);
        m.put("userName", u == null ? "" : u.userName);
        m.put("headImg", u == null ? "" : u.headImg);
        m.put("userTag", tags(u == null ? Collections.<String>emptyList() : u.tags));
        m.put("stringCreateTime", fmt(c.time));
        m.put("context", c.text);
        m.put("thumbUpCount", c.likers.size());
        m.put("isThumbUp", me != null && c.likers.contains(me) ? 0 : 1);
        Art a = arts.get(c.articleId);
        if (a != null) card(m, a);
        m.put("articleId", c.articleId);
        return m;
    }

    Map<String, Object> thumbUp(ThumbUp t) {
        Map<String, Object> m = new LinkedHashMap<>();
        User u = users.get(t.likerId);
        m.put("id", t.id);
        m.put("type", t.type);
        m.put("thumbUserId", t.likerId);
        m.put("userName", u == null ? "" : u.userName);
        m.put("headImg", u == null ? "" : u.headImg);
        m.put("userTag", tags(u == null ? Collections.<String>emptyList() : u.tags));
        m.put("stringUpdateTime", fmt(t.time));
        m.put("commentId", t.commentId);
        Comment c = comments.get(t.commentId);
        m.put("context", t.type == 1 && c != null ? c.text : "");
        Art a = arts.get(t.articleId);
        if (a != null) card(m, a);
        m.put("articleId", t.articleId);
        return m;
    }

    Map<String, Object> draft(Draft d) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", d.id);
        m.put("userId", d.userId);
        m.put("title", d.title);
        m.put("articleConent", d.html);
        // The draft list prefixes the image host itself, so the path is sent relative.
        List<String> images = imagesOf(d.html);
        String first = images.isEmpty() ? "" : images.get(0);
        for (String host : new String[]{base + "/", "https://img.example/"}) {
            if (first.startsWith(host)) first = first.substring(host.length());
        }
        m.put("listImageUrl1", first);
        m.put("stringUpdateTime", fmt(d.updated));
        m.put("createTime", fmt(d.created));
        m.put("updateTime", fmt(d.updated));
        return m;
    }

    // ---- seed data

    private void seed() {
        int[] colours = {0x4A90D9, 0xE8A33D, 0x5CB85C, 0xD9534F, 0x8E6CC4, 0x3BB3B0, 0x777777};
        for (int i = 0; i < colours.length; i++) putFile("seed" + i + ".png", "image/png", png(colours[i]));
        putFile("fm.wav", "audio/wav", wav());

        User tester = user("tester", "13800000000", "abc123", "工程师", "碳纤维");
        User editor = user("复材小编", "13800000001", "abc123", "编辑");
        User zhang = user("碳纤维老张", "13800000002", "abc123", "工程师", "拉挤");
        User wang = user("王建国", "13800000003", "abc123", "教授");
        User li = user("李明", "13800000004", "abc123", "博士");
        User chen = user("陈静", "13800000005", "abc123", "高工");
        expert(wang, "复合材料结构设计", "某航空材料研究院");
        expert(li, "树脂基体与固化工艺", "某大学材料学院");
        expert(chen, "风电叶片制造", "");

        String[] home = {"推荐", "行业", "技术", "产品", "展会", "视频", "图集", "企业", "会议"};   // 会议 has no articles yet
        for (int i = 0; i < home.length; i++) channel(1 + i, 1, home[i]);
        String[] discover = {"发现", "专家", "图集", "视频"};
        for (int i = 0; i < discover.length; i++) channel(21 + i, 2, discover[i]);
        defaultChannels.addAll(Arrays.asList(1, 2, 3, 4, 5, 6));

        // categories: products (3 levels), processes, industries, standard types
        cat(11, 0, 0, "树脂");
        cat(12, 0, 0, "纤维");
        cat(13, 0, 0, "制品");
        cat(111, 0, 11, "热固性树脂");
        cat(112, 0, 11, "热塑性树脂");
        cat(121, 0, 12, "碳纤维");
        cat(122, 0, 12, "玻璃纤维");
        cat(131, 0, 13, "管材型材");
        cat(1111, 0, 111, "环氧树脂");
        cat(1112, 0, 111, "不饱和聚酯");
        cat(1121, 0, 112, "PEEK");
        cat(1211, 0, 121, "T300级");
        cat(1212, 0, 121, "T700级");
        cat(1221, 0, 122, "无碱玻纤");
        cat(1311, 0, 131, "拉挤管");
        cat(31, 1, 0, "手糊成型");
        cat(32, 1, 0, "拉挤成型");
        cat(33, 1, 0, "缠绕成型");
        cat(34, 1, 0, "模压成型");
        cat(41, 2, 0, "航空航天");
        cat(42, 2, 0, "汽车交通");
        cat(43, 2, 0, "风电能源");
        cat(44, 2, 0, "建筑工程");
        cat(51, 3, 0, "国家标准");
        cat(52, 3, 0, "行业标准");
        cat(53, 3, 0, "企业标准");

        // news (articleType 1), older first
        Art a101 = news(101, 1, "碳纤维复合材料在航空领域的新应用", 1, 2);
        a101.tags.addAll(Arrays.asList("碳纤维", "航空"));
        Art a102 = news(102, 2, "复合材料展会今日开幕", 1, 5);
        a102.tags.add("展会");
        Art a103 = news(103, 3, "三家企业发布新型玻纤制品", 1, 2, 8);
        a103.images.clear();
        a103.images.addAll(Arrays.asList(img(1), img(2), img(3)));
        Art a104 = news(104, 4, "热塑性复合材料回收技术综述", 1, 3);
        a104.images.clear();
        a104.tags.add("回收");
        Art a105 = news(105, 5, "风电叶片制造现场直击", 1, 6);
        a105.duration = "02:40";
        for (int i = 1; i <= 12; i++) {
            Art n = news(110 + i, i % 2 == 0 ? 4 : 1, "行业快讯第" + i + "期：树脂价格与产能动态", 1, 2);
            if (n.templateId == 4) n.images.clear();
        }
        Art g106 = news(106, 13, "复合材料展会图集", 1, 7, 21, 23, 13);
        for (int i = 1; i <= 4; i++) g106.imgSet.add(new String[]{img(i), "展台一角 " + i});
        g106.tags.add("展会");
        Art g107 = news(107, 16, "碳纤维自行车车架工艺", 7, 23);
        for (int i = 3; i <= 5; i++) g107.imgSet.add(new String[]{img(i), "车架工序 " + (i - 2)});
        Art v108 = news(108, 14, "拉挤成型工艺演示", 1, 6, 22, 24, 13);
        video(v108, "https://media.example/v/108.mp4", 12.5f, "03:25");
        Art v109 = news(109, 14, "缠绕成型设备介绍", 6, 24);
        video(v109, "https://media.example/v/109.mp4", 8.2f, "01:58");

        // products (articleType 2)
        String[][] products = {{"高性能环氧树脂 E-51", "1111"}, {"不饱和聚酯树脂 191", "1112"}, {"PEEK 颗粒", "1121"},
                {"T300 碳纤维 3K", "1211"}, {"T700 碳纤维 12K", "1212"}, {"无碱玻纤纱", "1221"}, {"碳纤维拉挤管", "1311"}};
        for (int i = 0; i < products.length; i++) {
            Art p = art(201 + i, 2, 1, products[i][0]);
            p.cat0 = Integer.parseInt(products[i][1]);
            p.channels.add(4);
            p.source = "产品库";
        }
        // technology (3) and standards (4)
        String[] tech = {"手糊成型常见缺陷分析", "拉挤成型速度与固化度", "缠绕张力控制方法", "模压成型温度曲线"};
        for (int i = 0; i < tech.length; i++) {
            Art t = art(301 + i, 3, 4, tech[i]);
            t.cat1 = 31 + i;
            t.source = "技术库";
            t.tags.add("工艺");
            t.channels.add(3);
        }
        String[] std = {"纤维增强塑料拉伸性能试验方法", "风电叶片用环氧树脂", "汽车用复合材料部件通用要求", "建筑用玻璃钢格栅"};
        int[][] industry = {{41, 42}, {43}, {42}, {44}};
        for (int i = 0; i < std.length; i++) {
            Art s = art(401 + i, 4, 4, std[i]);
            s.cat2 = industry[i];
            s.cat3 = 51 + i % 3;
            s.source = "标准库";
            s.tags.add("标准");
        }

        // layout rows, pinned to the top of their channels
        layout(150, 6, 1, "", 9, 1, 21).groupIds.addAll(Arrays.asList(101, 102, 106));
        layout(151, 7, 1, "", 5, 1).groupIds.add(102);
        layout(152, 8, 1, "", 5, 2).groupIds.add(105);
        layout(153, 9, 2, "最新测评", 4, 1);
        layout(154, 10, 3, "技术前沿", 3, 1, 3);
        layout(155, 11, 6, "行业专家", 2, 1, 21, 22);
        layout(156, 12, 5, "推荐专家", 1, 1, 21);
        layout(157, 10, 4, "标准速递", 3, 1);

        // 复材圈 posts
        post(501, editor, "本周复材圈话题：你用过哪种脱模剂？", 1, img(2));
        post(502, zhang, "拉挤线调试记录", 3, img(1), img(4), img(5));
        post(503, zhang, "碳纤维裁剪的小技巧", 4);
        post(504, editor, "展会现场随拍", 1, img(3));
        Art mine = post(505, tester, "第一次做真空导入", 1, img(5));

        // audio (FM)
        String[] fm = {"早间播报：树脂原料行情", "复材新闻一周回顾", "专家谈风电叶片回收", "汽车轻量化趋势",
                "碳纤维产能观察", "晚间播报：展会预告"};
        for (int i = 0; i < fm.length; i++) {
            Audio a = new Audio();
            a.id = 801 + i;
            a.title = fm[i];
            a.audioUrl = fileUrl("fm.wav");
            a.image = img(i);
            a.source = "复材电台";
            a.duration = "05:0" + i;
            a.readNum = 100 + 30 * i;
            a.time = now();
            audios.put(a.id, a);
        }

        // relations
        follow(tester.id, editor.id);
        follow(editor.id, zhang.id);
        follow(zhang.id, editor.id);
        follow(wang.id, tester.id);
        follow(zhang.id, tester.id);
        Comment c1 = comment(editor, g106, "现场很热闹，期待明年");
        comment(zhang, g106, "第三张是哪家的展台？");
        comment(editor, v108, "讲得很清楚");
        Comment c4 = comment(zhang, mine, "导流网铺得不错");
        comment(tester, a101, "期待国产大飞机更多应用");
        like(zhang, mine);
        likeComment(tester, c1);
        likeComment(editor, c4);
        addCollect(tester.id, 0, 106);
        addCollect(tester.id, 0, 201);
        addCollect(tester.id, 0, 301);
        addCollect(tester.id, 4, 802);
        addCollect(editor.id, 0, 108);
        Draft d = new Draft();
        d.id = newId();
        d.userId = tester.id;
        d.title = "树脂灌注笔记（草稿）";
        d.html = "<p>待补充</p><img src=\"" + img(4) + "\">";
        d.created = d.updated = now();
        drafts.put(d.id, d);

        // the about-us page and the user agreement (served at /user/aboutus.html?articleId=)
        art(976, 0, 0, "关于我们").html = "<p>复合材料资讯客户端：行业资讯、产品库、技术库、标准库和复材圈。</p>";
        art(975, 0, 0, "用户协议").html = "<p>注册即表示同意遵守本协议，文明发言，尊重原创。</p>";
    }

    private String img(int i) {
        return fileUrl("seed" + (i % 7) + ".png");
    }

    private User user(String name, String mobile, String password, String... tags) {
        User u = new User();
        u.id = users.size() + 1;
        u.userName = name;
        u.mobile = mobile;
        u.password = password;
        u.headImg = img(u.id);
        u.tags.addAll(Arrays.asList(tags));
        users.put(u.id, u);
        return u;
    }

    private void expert(User u, String domain, String institution) {
        Expert e = new Expert();
        e.id = experts.size() + 1;
        e.userId = u.id;
        e.name = u.userName;
        e.headUrl = u.headImg;
        e.domain = domain;
        e.institution = institution;
        u.expertId = e.id;
        experts.put(e.id, e);
    }

    private void channel(int id, int type, String name) {
        Channel c = new Channel();
        c.id = id;
        c.type = type;
        c.name = name;
        channels.put(id, c);
    }

    private void cat(int id, int type, int parentId, String name) {
        Category c = new Category();
        c.id = id;
        c.type = type;
        c.parentId = parentId;
        Category parent = categories.get(parentId);
        c.level = parent == null ? 1 : parent.level + 1;
        c.name = name;
        categories.put(id, c);
    }

    private Art art(int id, int articleType, int templateId, String title) {
        Art a = new Art();
        a.id = id;
        a.articleType = articleType;
        a.templateId = templateId;
        a.title = title;
        a.html = "<p>" + title + "。</p><p>正文内容示例。</p>";
        a.source = "材料周刊";
        a.time = now();
        a.readNum = 50 + (id * 37) % 900;
        a.images.add(img(id));
        arts.put(id, a);
        return a;
    }

    private Art news(int id, int templateId, String title, int... channelIds) {
        Art a = art(id, 1, templateId, title);
        for (int c : channelIds) a.channels.add(c);
        return a;
    }

    private void video(Art a, String url, float size, String duration) {
        a.videoUrl = url;
        a.size = size;
        a.duration = duration;
        a.tags.add("视频");
    }

    private Art layout(int id, int templateId, int articleType, String title, int topper, int... channelIds) {
        Art a = news(id, templateId, title, channelIds);
        a.articleType = articleType;
        a.topper = topper;
        a.images.clear();
        return a;
    }

    private Art post(int id, User author, String title, int templateId, String... images) {
        Art a = art(id, 1, templateId, title);
        a.post = true;
        a.authorId = author.id;
        a.source = author.userName;
        a.images.clear();
        a.images.addAll(Arrays.asList(images));
        StringBuilder html = new StringBuilder("<p>" + title + "</p>");
        for (String s : images) html.append("<img src=\"").append(s).append("\">");
        a.html = html.toString();
        return a;
    }

    private void follow(int a, int b) {
        follows.add(new int[]{a, b});
    }

    private Comment comment(User u, Art a, String text) {
        Comment c = new Comment();
        c.id = newId();
        c.articleId = a.id;
        c.userId = u.id;
        c.text = text;
        c.time = now();
        comments.put(c.id, c);
        a.commentNum++;
        return c;
    }

    private void like(User u, Art a) {
        artLikes.add(u.id + ":" + a.id);
        a.likesNum++;
        addThumbUp(0, u.id, a.authorId, a.id, 0);
    }

    private void likeComment(User u, Comment c) {
        c.likers.add(u.id);
        addThumbUp(1, u.id, c.userId, c.articleId, c.id);
    }

    /** Records a like for the owner's 赞我的 list, unless it is the owner's own or has no owner. */
    void addThumbUp(int type, int likerId, int ownerId, int articleId, int commentId) {
        User owner = users.get(ownerId);
        if (owner == null || ownerId == likerId) return;
        ThumbUp t = new ThumbUp();
        t.id = newId();
        t.type = type;
        t.likerId = likerId;
        t.ownerId = ownerId;
        t.articleId = articleId;
        t.commentId = commentId;
        t.time = now();
        thumbUps.add(t);
        owner.newThumbUp++;
    }

    void removeThumbUp(int type, int likerId, int articleId, int commentId) {
        thumbUps.removeIf(t -> t.type == type && t.likerId == likerId && t.articleId == articleId
                && t.commentId == commentId);
    }

    void addCollect(int userId, int type, int targetId) {
        Collect c = new Collect();
        c.userId = userId;
        c.type = type;
        c.targetId = targetId;
        c.time = now();
        collects.add(c);
    }

    // ---- generated media

    /** A solid 8x8 RGB PNG. */
    static byte[] png(int rgb) {
        int size = 8;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, p = 0; y < size; y++) {
            raw[p++] = 0;
            for (int x = 0; x < size; x++) {
                raw[p++] = (byte) (rgb >> 16);
                raw[p++] = (byte) (rgb >> 8);
                raw[p++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] buf = new byte[1024];
        int len = deflater.deflate(buf);
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", Arrays.copyOf(buf, len));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length, true);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue(), true);
    }

    private static void writeInt(ByteArrayOutputStream out, int v, boolean bigEndian) {
        for (int i = 0; i < 4; i++) out.write(bigEndian ? v >>> (24 - 8 * i) : v >>> (8 * i));
    }

    /** One second of silence, 8 kHz 8-bit mono WAV. */
    static byte[] wav() {
        int n = 8000;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('R'); out.write('I'); out.write('F'); out.write('F');
        writeInt(out, 36 + n, false);
        for (char c : "WAVEfmt ".toCharArray()) out.write(c);
        writeInt(out, 16, false);
        writeInt(out, 1 | (1 << 16), false);   // PCM, mono
        writeInt(out, n, false);               // sample rate
        writeInt(out, n, false);               // byte rate
        writeInt(out, 1 | (8 << 16), false);   // block align, bits
        for (char c : "data".toCharArray()) out.write(c);
        writeInt(out, n, false);
        for (int i = 0; i < n; i++) out.write(128);
        return out.toByteArray();
    }
}
