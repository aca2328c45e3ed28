package stub;

import java.io.File;
import java.io.Reader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.parser.JSONParser;

/**
 * The server's state, in memory, read from the seed file at start. Lists keep the
 * objects in the form the replies carry them (newest record first).
 */
public class Store {

	public static class User {
		public String username, password, paypassword;
		public Map<String, Object> profile = new LinkedHashMap<String, Object>();	// 601 的字段
		public Map<String, Object> delivery = new HashMap<String, Object>();		// 保存的配送信息
		public List<Map<String, Object>> airvips = new ArrayList<Map<String, Object>>();
		public List<Long> favourites = new ArrayList<Long>();
		public List<Map<String, Object>> bills = new ArrayList<Map<String, Object>>();		// 天会宝记录
		public List<Map<String, Object>> tickets = new ArrayList<Map<String, Object>>();	// 礼券记录, "ticket" 为礼券id
		public List<Map<String, Object>> exchanges = new ArrayList<Map<String, Object>>();
		public List<Map<String, Object>> history = new ArrayList<Map<String, Object>>();	// 已结束的问卷 (302)
		public Map<Long, Map<Long, Object>> ended = new HashMap<Long, Map<Long, Object>>();	// 问卷id -> 提交的答案
		public Progress progress;

		public long balance() {
			return bills.isEmpty() ? 0 : (Long) bills.get(0).get("thb");
		}

		public long ticketCount(long ticket) {
			long n = 0;
			for (Map<String, Object> r : tickets)
				if (ticket < 0 || r.get("ticket").equals(ticket))
					n += (Long) r.get("count");
			return n;
		}

		public void bill(String description, long count) {
			bills.add(0, record("datetime", now(), "description", description, "count", count, "thb", balance() + count));
		}
	}

	public static class Survey {
		public long id, thb;
		public String name, md5, datetime, welcome, title, description;
		public List<Long> gifts = new ArrayList<Long>();
		public List<Map<String, Object>> questions = new ArrayList<Map<String, Object>>();	// 304 回复的形式
	}

	/** The survey a user has joined (306) and the answers given so far. */
	public static class Progress {
		public Survey survey;
		public int next;
		public Long gift;
		public Map<Long, Object> answers = new LinkedHashMap<Long, Object>();
	}

	public long version;
	public String apkurl;
	public Map<String, User> users = new LinkedHashMap<String, User>();
	public Map<Long, Survey> surveys = new LinkedHashMap<Long, Survey>();
	public List<Map<String, Object>> catalogs = new ArrayList<Map<String, Object>>();
	public Map<Long, Map<String, Object>> items = new LinkedHashMap<Long, Map<String, Object>>();
	public Map<Long, String> ticketNames = new LinkedHashMap<Long, String>();
	public List<Map<String, Object>> aircompanies = new ArrayList<Map<String, Object>>();
	public Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();	// 路径 -> 内容
	private long nextId = 10000;

	@SuppressWarnings("unchecked")
	public Store(File seed) throws Exception {
		Map<String, Object> s;
		try (Reader r = Files.newBufferedReader(seed.toPath(), StandardCharsets.UTF_8)) {
			s = (Map<String, Object>) new JSONParser().parse(r);
		}
		version = (Long) s.get("version");
		apkurl = (String) s.get("apkurl");
		for (Map<String, Object> t : list(s, "tickets"))
			ticketNames.put((Long) t.get("id"), (String) t.get("name"));
		for (Map<String, Object> a : list(s, "aircompanies"))
			aircompanies.add(a);
		for (Map<String, Object> c : list(s, "catalogs")) {
			for (Map<String, Object> it : list(c, "items")) {
				it.put("catalog", c.get("id"));
				it.put("type", c.get("type"));
				items.put((Long) it.get("id"), it);
			}
			catalogs.add(record("id", c.get("id"), "name", c.get("name"), "count", (long) list(c, "items").size()));
		}
		for (Map<String, Object> m : list(s, "surveys"))
			addSurvey(m);
		for (Map<String, Object> m : list(s, "users"))
			addUser(m);
	}

	public User user(String username) {
		return username == null ? null : users.get(username);
	}

	public User addUser(String username, String password) {
		User u = new User();
		u.username = username;
		u.password = password;
		u.paypassword = password;	// 支付密码起初与登录密码相同
		u.profile.putAll(record("mobile", username, "name", "", "sex", 1L, "city", 0L, "birthday", "",
				"income", 0L, "family", 0L, "education", 0L, "job", 0L, "marry", 0L, "child", 0L, "childbirthday", ""));
		users.put(username, u);
		return u;
	}

	/** The text of the latest upload of that file name (feedback.log, error.log...), or null. */
	public String uploaded(String filename) {
		String text = null;
		for (Map.Entry<String, byte[]> e : uploads.entrySet())
			if (e.getKey().endsWith("/" + filename))
				text = new String(e.getValue(), StandardCharsets.UTF_8);
		return text;
	}

	public Map<String, Object> aircompany(long id) {
		for (Map<String, Object> c : aircompanies)
			if (c.get("id").equals(id))
				return c;
		return null;
	}

	public long newId() {
		return ++nextId;
	}

	@SuppressWarnings("unchecked")
	private void addUser(Map<String, Object> m) {
		User u = addUser((String) m.get("username"), (String) m.get("password"));
		if (m.get("paypassword") != null)
			u.paypassword = (String) m.get("paypassword");
		u.profile.putAll((Map<String, Object>) m.get("profile"));
		for (Map<String, Object> a : list(m, "airvips")) {
			a.put("id", newId());
			u.airvips.add(a);
		}
		if (m.get("favourites") != null)
			u.favourites.addAll((List<Long>) m.get("favourites"));
		for (Map<String, Object> b : list(m, "bills"))	// 种子里按时间先后
			u.bills.add(0, record("datetime", b.get("datetime"), "description", b.get("description"),
					"count", b.get("count"), "thb", u.balance() + (Long) b.get("count")));
		for (Map<String, Object> t : list(m, "tickets")) {
			t.put("datetime", t.get("gettime"));
			t.put("thb", 0L);
			u.tickets.add(0, t);
		}
		for (Map<String, Object> e : list(m, "exchanges")) {
			Map<String, Object> it = items.get((Long) e.get("item"));
			u.exchanges.add(0, record("id", it.get("id"), "name", it.get("name"), "pic", it.get("pic"), "price", it.get("price"),
					"cdkey", e.get("cdkey"), "password", e.get("password"), "time", e.get("time")));
		}
		for (Map<String, Object> h : list(m, "history")) {
			h.put("md5", md5(h.get("id") + "" + h.get("name")));
			u.history.add(0, h);
		}
	}

	private void addSurvey(Map<String, Object> m) {
		Survey s = new Survey();
		s.id = (Long) m.get("id");
		s.name = (String) m.get("name");
		s.md5 = md5(s.id + s.name);
		s.datetime = (String) m.get("datetime");
		s.thb = (Long) m.get("thb");
		s.welcome = (String) m.get("welcome");
		s.title = (String) m.get("title");
		s.description = (String) m.get("description");
		if (m.get("gifts") != null)
			for (Object g : (List<?>) m.get("gifts"))
				s.gifts.add((Long) g);
		int no = 0;
		for (Map<String, Object> q : list(m, "questions")) {
			no++;
			s.questions.add(question(s, s.id * 100 + no, "Q" + no, q, q.get("rows")));
		}
		surveys.put(s.id, s);
	}

	// 按 SurveyQuestion.initQuestion 读的字段组装; 矩阵题的每一行是一个子问题, 共用答案 (除非该行带自己的)
	@SuppressWarnings("unchecked")
	private Map<String, Object> question(Survey s, long id, String no, Map<String, Object> q, Object rows) {
		String text = (String) q.get("text");
		long type = (Long) q.get("type");
		Map<String, Object> r = record("id", id, "type", type, "description", text,
				"descriptionNoHtml", text.replaceAll("<[^>]*>", ""), "no", no, "readonly", 0L, "researchid", s.id,
				"factorid", 0L, "user_style", num(q, "user_style"), "userField", num(q, "userField"),
				"user_size", num(q, "user_size"), "defaultAnswerMapid", 0L, "defaultAnswerid", 0L);
		if (rows != null) {
			List<Object> subs = new ArrayList<Object>();
			int i = 0;
			for (Object row : (List<Object>) rows) {
				Map<String, Object> sub = new HashMap<String, Object>(q);
				sub.put("type", type == 46 ? 6L : type == 42 ? 2L : 1L);
				if (row instanceof Map)	// 一行可带自己的 text 和 answers
					sub.putAll((Map<String, Object>) row);
				else
					sub.put("text", row);
				subs.add(question(s, newId(), no + "." + (++i), sub, null));
			}
			r.put("gridChildQuestions", subs);
			return r;
		}
		List<Object> answers = new ArrayList<Object>();
		for (Object a : list(q, "answers")) {
			Map<String, Object> am = a instanceof Map ? (Map<String, Object>) a : record("name", a);
			String name = (String) am.get("name");
			Map<String, Object> ans = record("id", newId(), "name", name, "filtername", name.replaceAll("<[^>]*>", ""),
					"hasother", num(am, "hasother"), "state", 0L);
			if (am.get("userResc") != null)
				ans.put("userResc", am.get("userResc"));
			answers.add(ans);
		}
		if (!answers.isEmpty())
			r.put("answers", answers);
		return r;
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> list(Map<String, Object> m, String key) {
		Object v = m.get(key);
		return v == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) v;
	}

	static long num(Map<String, Object> m, String key) {
		Object v = m.get(key);
		return v == null ? 0L : ((Number) v).longValue();
	}

	/** A map from key, value pairs, keeping their order. */
	static Map<String, Object> record(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
