package stub;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import stub.Store.Progress;
import stub.Store.Survey;
import stub.Store.User;

import static stub.Store.list;
import static stub.Store.num;
import static stub.Store.record;

/**
 * The service codes the app sends, one case each, working on the Store. The body
 * fields and reply fields are those the app's api classes send and read.
 */
public class Services {

	/** Head and body of a reply; login is set when 104 logged a user in. */
	public static class Reply {
		public long success = 1;
		public String message = "操作成功";
		public Object body;
		public String login;
	}

	/** A refused request: the reply gets success 0 and this message. */
	static class Refused extends Exception {
		Refused(String message) {
			super(message);
		}
	}

	static final int PAGE = 10;	// 不带 number 时的每页条数

	private final Store store;
	private final Random random = new Random();

	public Services(Store store) {
		this.store = store;
	}

	/** sessionUser: the user logged in on the request's session, or null. */
	public Reply call(long code, Map<String, Object> b, String sessionUser) {
		Reply r = new Reply();
		try {
			r.body = serve((int) code, b, sessionUser, r);
		} catch (Refused e) {
			r.success = 0;
			r.message = e.getMessage();
			r.body = null;
		}
		return r;
	}

	private Object serve(int code, Map<String, Object> b, String sessionUser, Reply r) throws Refused {
		String name = str(b, "username").isEmpty() ? sessionUser : str(b, "username");
		switch (code) {
		case 103: {
			String pwd = str(b, "password");
			if (!str(b, "username").matches("1\\d{10}"))
				throw new Refused("请输入11位手机号码");
			if (pwd.isEmpty())
				throw new Refused("密码不能为空");
			if (store.user(name) != null)
				throw new Refused("该手机号已经注册");
			store.addUser(name, pwd);
			r.message = "注册成功";
			return null;
		}
		case 104: {
			User u = store.user(str(b, "username"));
			if (u == null)
				throw new Refused("该手机号尚未注册");
			if (!u.password.equals(str(b, "password")))
				throw new Refused("密码错误");
			r.login = u.username;
			r.message = "登录成功";
			return null;
		}
		case 105: {
			User u = user(name);
			long n = 0;
			for (Survey s : store.surveys.values())
				if (!u.ended.containsKey(s.id))
					n++;
			return record("number", n);
		}
		case 106: {
			User u = store.user(str(b, "username"));
			if (u == null)
				throw new Refused("该手机号尚未注册");
			r.message = "密码已通过短信发送到 " + u.username;
			return null;
		}
		case 301: {
			User u = user(name);
			List<Object> l = new ArrayList<Object>();
			for (Survey s : store.surveys.values())
				if (!u.ended.containsKey(s.id))
					l.add(surveyItem(s, ""));
			return l;
		}
		case 302:
			return page(user(name).history, b);
		case 303: {
			List<Object> l = new ArrayList<Object>();
			for (Survey s : store.surveys.values())
				l.add(surveyItem(s, ""));
			return page(l, b);
		}
		case 304: {
			Progress p = progress(user(name));
			if (b.get("answers") != null) {
				check(p, b.get("answers"));
				@SuppressWarnings("unchecked")
				Map<String, Object> a = (Map<String, Object>) ((List<?>) b.get("answers")).get(0);
				p.answers.put(num(a, "questionId"), a);
				p.next++;
			}
			int total = p.survey.questions.size();
			Map<String, Object> body = record("percent", (long) (p.next * 100 / total));
			if (p.next < total) {
				List<Object> next = new ArrayList<Object>();
				next.add(p.survey.questions.get(p.next));
				body.put("questions", next);
			}
			return body;
		}
		case 305:
			check(progress(user(name)), b.get("answers"));
			return null;
		case 306: {
			User u = user(name);
			Survey s = survey(b);
			if (!s.md5.equals(str(b, "md5")))
				throw new Refused("调查已更新, 请刷新列表");
			if (u.ended.containsKey(s.id))
				throw new Refused("您已经参加过这个调查");
			u.progress = new Progress();
			u.progress.survey = s;
			return record("welcome", s.welcome, "hasgift", s.gifts.isEmpty() ? 0L : 1L);
		}
		case 307: {
			User u = user(name);
			Progress p = progress(u);
			if (b.get("id") != null && num(b, "id") != p.survey.id)
				throw new Refused("您没有参加这个调查");
			Survey s = p.survey;
			boolean done = p.next >= s.questions.size();
			u.progress = null;
			u.ended.put(s.id, p.answers);
			u.history.add(0, record("id", s.id, "name", s.name, "md5", s.md5, "datetime", Store.now(),
					"state", done ? "已完成" : "未完成", "thb", s.thb));
			if (!done)
				return record("title", "调查已结束", "description", "您没有答完全部问题, 本次调查不计奖励。");
			u.bill("完成调查: " + s.name, s.thb);
			String desc = "您获得了" + s.thb + "天会宝";
			if (p.gift != null) {
				String date = Store.now().substring(0, 10);
				u.tickets.add(0, record("ticket", p.gift, "gettime", date, "validtime", (Integer.parseInt(date.substring(0, 4)) + 1) + date.substring(4),
						"count", 1L, "datetime", Store.now(), "description", "完成调查: " + s.name, "thb", 0L));
				desc += "和" + store.ticketNames.get(p.gift);
			}
			return record("title", s.title, "description", desc + "。");
		}
		case 308: {
			List<Object> l = new ArrayList<Object>();
			for (long g : survey(b).gifts)
				l.add(record("id", g, "name", store.ticketNames.get(g), "count", 1L));
			return l;
		}
		case 309: {
			Progress p = progress(user(name));
			Survey s = survey(b);
			if (p.survey != s || !s.gifts.contains(num(b, "gift")))
				throw new Refused("礼券无效");
			p.gift = num(b, "gift");
			r.message = "礼券已选择";
			return null;
		}
		case 315: {
			String path = upload(name, str(b, "name"), java.util.Base64.getDecoder().decode(str(b, "content")));
			r.message = "上传成功";
			return record("path", path);
		}
		case 401:
			return record("number", user(name).balance());
		case 402:
			return page(user(name).bills, b);
		case 403: {
			User u = user(name);
			List<Object> l = new ArrayList<Object>();
			for (long t : store.ticketNames.keySet())
				if (u.ticketCount(t) > 0)
					l.add(record("id", t, "name", store.ticketNames.get(t), "count", u.ticketCount(t)));
			return page(l, b);
		}
		case 404: {
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> t : user(name).tickets)
				if (b.get("id") == null || t.get("ticket").equals(num(b, "id"))) {
					Map<String, Object> c = record();
					c.putAll(t);
					c.remove("ticket");
					l.add(c);
				}
			return page(l, b);
		}
		case 501:
			return store.catalogs;
		case 502: {
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> it : store.items.values())
				if (b.get("type") == null || it.get("catalog").equals(num(b, "type")))
					l.add(itemBrief(it));
			return page(l, b);
		}
		case 503: {
			Map<String, Object> it = item(b);
			Map<String, Object> m = itemBrief(it);
			for (String k : new String[] { "description", "type", "point" })
				m.put(k, it.get(k) == null ? 0L : it.get(k));
			User u = store.user(name);
			if (u != null) {
				m.put("gift", u.ticketCount(-1));
				m.putAll(u.delivery);
				for (Map<String, Object> a : u.airvips)
					if (a.get("airid").equals(it.get("airid"))) {
						m.put("card", a.get("vip"));
						m.put("firstname", a.get("firstname"));
						m.put("lastname", a.get("lastname"));
						break;
					}
			}
			return m;
		}
		case 504:
			exchange(user(name), b);
			r.message = "兑换成功";
			return null;
		case 505: {
			long type = num(b, "type");
			for (Map<String, Object> c : store.aircompanies)
				if (type == 0 || typeName(c, type) != null)
					if (validCard(c, str(b, "card"))) {
						r.message = "卡号有效";
						return null;
					}
			throw new Refused("卡号无效");
		}
		case 507: {
			List<Object> l = new ArrayList<Object>();
			for (long id : user(name).favourites)
				l.add(itemBrief(store.items.get(id)));
			return page(l, b);
		}
		case 508: {
			User u = user(name);
			long id = (Long) item(b).get("id");
			if (u.favourites.contains(id))
				throw new Refused("该商品已在收藏中");
			u.favourites.add(0, id);
			r.message = "收藏成功";
			return null;
		}
		case 509:
			return page(user(name).exchanges, b);
		case 510:
			if (!user(name).favourites.remove(num(b, "id")))
				throw new Refused("该商品不在收藏中");
			r.message = "已取消收藏";
			return null;
		case 601: {
			User u = user(name);
			Map<String, Object> m = record();
			m.putAll(u.profile);
			List<Object> cards = new ArrayList<Object>();
			for (Map<String, Object> a : u.airvips)
				cards.add(record("id", a.get("id"), "airname", a.get("airname"), "vip", a.get("vip"),
						"firstname", a.get("firstname"), "lastname", a.get("lastname"), "type", a.get("typename")));
			m.put("airvips", cards);
			return m;
		}
		case 602: {
			User u = user(name);
			boolean pay = num(b, "type") == 1;
			if (!str(b, "old").equals(pay ? u.paypassword : u.password))
				throw new Refused("原密码错误");
			if (str(b, "new").isEmpty())
				throw new Refused("新密码不能为空");
			if (!str(b, "new").equals(str(b, "confirm")))
				throw new Refused("两次输入的新密码不一致");
			if (pay)
				u.paypassword = str(b, "new");
			else
				u.password = str(b, "new");
			r.message = "密码修改成功";
			return null;
		}
		case 603: {
			User u = user(name);
			for (String k : u.profile.keySet().toArray(new String[0]))
				if (b.get(k) != null)
					u.profile.put(k, b.get(k));
			if (b.get("marriage") != null)
				u.profile.put("marry", b.get("marriage"));
			r.message = "保存成功";
			return null;
		}
		case 604: {
			User u = user(name);
			for (Map<String, Object> a : u.airvips)
				if (a.get("id").equals(num(b, "id"))) {
					u.airvips.remove(a);
					r.message = "删除成功";
					return null;
				}
			throw new Refused("飞行卡不存在");
		}
		case 605: {
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> c : store.aircompanies)
				l.add(record("id", c.get("id"), "name", c.get("name"), "types", c.get("types")));
			return l;
		}
		case 606: {
			User u = user(name);
			Map<String, Object> c = store.aircompany(num(b, "id"));
			if (c == null)
				throw new Refused("航空公司不存在");
			String typename = typeName(c, num(b, "type"));
			if (typename == null)
				throw new Refused("卡类型无效");
			if (!validCard(c, str(b, "vip")))
				throw new Refused("卡号无效");
			if (str(b, "firstname").isEmpty() || str(b, "lastname").isEmpty())
				throw new Refused("请填写姓名拼音");
			u.airvips.add(record("id", store.newId(), "airid", c.get("id"), "airname", c.get("name"), "vip", str(b, "vip"),
					"firstname", str(b, "firstname"), "lastname", str(b, "lastname"), "type", num(b, "type"), "typename", typename));
			r.message = "保存成功";
			return null;
		}
		case 607:
			if (num(b, "myver") < store.version) {
				r.message = "有新版本";
				return record("apkurl", store.apkurl);
			}
			r.message = "已是最新版本";
			return record("apkurl", "");
		default:
			throw new Refused("未知的服务号 " + code);
		}
	}

	/** Stores an uploaded file and gives its path (315 and the upload path). */
	public String upload(String username, String filename, byte[] content) {
		String path = "/upload/" + (username == null ? "guest" : username) + "/" + filename;
		store.uploads.remove(path);
		store.uploads.put(path, content);
		return path;
	}

	// 504: 校验支付密码、库存、卡号/配送信息、礼券和余额, 然后扣天会宝并记账
	private void exchange(User u, Map<String, Object> b) throws Refused {
		Map<String, Object> it = item(b);
		long type = (Long) it.get("type"), count = num(b, "count"), gift = num(b, "gift"), donate = num(b, "donate");
		String card = str(b, "card");
		if (!u.paypassword.equals(str(b, "paypassword")))
			throw new Refused("2");
		if (count < 1 || count > (Long) it.get("count"))
			throw new Refused("3");
		if (type == 1 && !validCard(store.aircompany((Long) it.get("airid")), card) || type == 3 && card.isEmpty())
			throw new Refused("5");
		if (type == 2 && (str(b, "name").isEmpty() || str(b, "phone").isEmpty() || str(b, "address").isEmpty()))
			throw new Refused("0");
		long cost = count * (Long) it.get("thb");
		gift = Math.min(gift, cost);	// 一个礼券抵一个天会宝
		if (gift < 0 || gift > u.ticketCount(-1))
			throw new Refused("4");
		if (cost - gift + donate > u.balance())
			throw new Refused("1");
		it.put("count", (Long) it.get("count") - count);
		u.bill("兑换 " + it.get("name") + " ×" + count, gift - cost);
		if (donate > 0)
			u.bill("捐赠", -donate);
		for (long t : store.ticketNames.keySet()) {
			long use = Math.min(gift, u.ticketCount(t));
			if (use > 0)
				u.tickets.add(0, record("ticket", t, "gettime", Store.now().substring(0, 10), "validtime", "", "count", -use,
						"datetime", Store.now(), "description", "兑换 " + it.get("name") + " 使用", "thb", use));
			gift -= use;
		}
		String cdkey = type == 1 ? card : "", password = "";
		if (type == 3) {
			cdkey = digits(16);
			password = digits(6);
		}
		u.exchanges.add(0, record("id", it.get("id"), "name", it.get("name"), "pic", it.get("pic"), "price", it.get("price"),
				"cdkey", cdkey, "password", password, "time", Store.now()));
		if (type == 2 && num(b, "saved") == 1)
			u.delivery.putAll(record("address", str(b, "address"), "phone", str(b, "phone"), "zip", str(b, "zip")));
	}

	// 305/304: 答案须针对当前问题, 且按题型填写完整
	private void check(Progress p, Object answers) throws Refused {
		if (p.next >= p.survey.questions.size())
			throw new Refused("调查已经答完");
		Map<String, Object> q = p.survey.questions.get(p.next);
		if (!(answers instanceof List) || ((List<?>) answers).size() != 1)
			throw new Refused("答案格式错误");
		@SuppressWarnings("unchecked")
		Map<String, Object> a = (Map<String, Object>) ((List<?>) answers).get(0);
		if (num(a, "questionId") != (Long) q.get("id"))
			throw new Refused("不是当前问题, 请重新参加调查");
		long type = (Long) q.get("type");
		if (type == 0)
			return;
		if (type == 1 || type == 2) {
			choice(q, a.get("answer"), a.get("answerText"), type == 1 ? 1 : Integer.MAX_VALUE);
			return;
		}
		if (type == 5 || type == 6) {
			choice(q, a.get("answer"), null, 1);
			List<?> texts = asList(a.get("answerText"));
			String text = texts.isEmpty() || texts.get(0) == null ? "" : texts.get(0).toString();
			if (type == 5 && !store.uploads.containsKey(text))
				throw new Refused("请先上传文件");
			if (text.trim().isEmpty())
				throw new Refused("请填写内容");
			return;
		}
		Set<Long> rows = new HashSet<Long>();
		for (Object id : asList(a.get("cQuestionId")))
			rows.add(id(id));
		List<Map<String, Object>> subs = list(q, "gridChildQuestions");
		if (subs.isEmpty() || rows.size() != subs.size())
			throw new Refused("请回答每一行");
		for (Map<String, Object> sub : subs) {
			Object id = sub.get("id");
			if (!rows.contains(id))
				throw new Refused("请回答每一行");
			if (type == 46) {
				if (asList(a.get("answer" + id)).size() != list(sub, "answers").size())
					throw new Refused("请填写完整");
				for (Object t : asList(a.get("answerText" + id)))
					if (t == null || t.toString().trim().isEmpty())
						throw new Refused("请填写完整");
			} else
				choice(sub, a.get("answer" + id), a.get("answerText" + id), type == 41 ? 1 : Integer.MAX_VALUE);
		}
	}

	// 选中的答案须属于该问题, 数目在 1..max 之间, 带"其他"的须填文字
	private void choice(Map<String, Object> q, Object ids, Object texts, int max) throws Refused {
		List<?> chosen = asList(ids), text = asList(texts);
		if (chosen.isEmpty())
			throw new Refused("请选择答案");
		if (chosen.size() > max)
			throw new Refused("只能选择一个答案");
		for (int i = 0; i < chosen.size(); i++) {
			Map<String, Object> ans = null;
			for (Map<String, Object> x : list(q, "answers"))
				if (x.get("id").equals(id(chosen.get(i))))
					ans = x;
			if (ans == null)
				throw new Refused("答案无效");
			if (texts != null && num(ans, "hasother") == 1 && (i >= text.size() || text.get(i).toString().trim().isEmpty()))
				throw new Refused("请填写\"" + ans.get("filtername") + "\"的内容");
		}
	}

	private User user(String name) throws Refused {
		User u = store.user(name);
		if (u == null)
			throw new Refused("请先登录");
		return u;
	}

	private Progress progress(User u) throws Refused {
		if (u.progress == null)
			throw new Refused("请先参加调查");
		return u.progress;
	}

	private Survey survey(Map<String, Object> b) throws Refused {
		Survey s = store.surveys.get(num(b, "id"));
		if (s == null)
			throw new Refused("调查不存在");
		return s;
	}

	private Map<String, Object> item(Map<String, Object> b) throws Refused {
		Map<String, Object> it = store.items.get(num(b, "id"));
		if (it == null)
			throw new Refused("商品不存在");
		return it;
	}

	private static Map<String, Object> surveyItem(Survey s, String state) {
		return record("id", s.id, "name", s.name, "md5", s.md5, "datetime", s.datetime, "state", state, "thb", s.thb);
	}

	private static Map<String, Object> itemBrief(Map<String, Object> it) {
		return record("id", it.get("id"), "name", it.get("name"), "pic", it.get("pic"), "price", it.get("price"),
				"thb", it.get("thb"), "count", it.get("count"));
	}

	private static String typeName(Map<String, Object> company, long type) {
		for (Map<String, Object> t : list(company, "types"))
			if (t.get("id").equals(type))
				return (String) t.get("name");
		return null;
	}

	// 各航空公司的卡号是固定位数的数字
	private static boolean validCard(Map<String, Object> company, String card) {
		return company != null && card.matches("\\d{" + company.get("digits") + "}");
	}

	// start 从 1 起; number 不带时每页 PAGE 条
	private static List<Object> page(List<?> l, Map<String, Object> b) {
		int start = (int) Math.max(1, num(b, "start")) - 1;
		int n = num(b, "number") > 0 ? (int) num(b, "number") : PAGE;
		return new ArrayList<Object>(l.subList(Math.min(start, l.size()), Math.min(start + n, l.size())));
	}

	private String digits(int n) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < n; i++)
			s.append(random.nextInt(10));
		return s.toString();
	}

	private static List<?> asList(Object v) {
		return v instanceof List ? (List<?>) v : new ArrayList<Object>();
	}

	// 答案id 有的是数字, 有的是字符串
	private static long id(Object v) {
		return v instanceof Number ? ((Number) v).longValue() : Long.parseLong(v.toString().trim());
	}

	private static String str(Map<String, Object> b, String key) {
		Object v = b.get(key);
		return v == null ? "" : v.toString();
	}
}
