/*
 * Static lookups with no state. Helpers convert between list indexes and stored codes in both
 * directions. Every lookup indexes an array directly, so an out-of-range code throws
 * ArrayIndexOutOfBoundsException. For example, 广东省 has index 18 and code 19, and its second city
 * has index 1 and code 19*100+1+1 = 1902.
 */
package com.dallarel.lanbefen.api;

/**
 * Code tables of the user profile and the gift exchange. Codes are indexes: a province code is its
 * index in province_name plus 1, a city code is provinceCode*100 + city index + 1 (北京市 东城区 is
 * 101), and 0 means not set. Degree, job and income codes are the indexes of their tables.
 */
public class Values {

	public static final String[] province_name = {
		"北京市", "天津市", "河北省", "山西省", "内蒙古自治区", "辽宁省", "吉林省", "黑龙江省",
		"上海市", "江苏省", "浙江省", "安徽省", "福建省", "江西省", "山东省", "河南省",
		"湖北省", "湖南省", "广东省", "广西壮族自治区", "海南省", "重庆市", "四川省", "贵州省",
		"云南省", "西藏自治区", "陕西省", "甘肃省", "青海省", "宁夏回族自治区", "新疆维吾尔自治区",
		"台湾省", "香港特别行政区", "澳门特别行政区"
	};

	//各省城市, 与province_name同序
	private static final String[][] city_name = {
		{"东城区", "西城区", "朝阳区", "海淀区"},
		{"和平区", "河西区", "南开区", "滨海新区"},
		{"石家庄市", "唐山市", "保定市", "邯郸市"},
		{"太原市", "大同市", "长治市", "运城市"},
		{"呼和浩特市", "包头市", "赤峰市", "鄂尔多斯市"},
		{"沈阳市", "大连市", "鞍山市", "锦州市"},
		{"长春市", "吉林市", "四平市", "延吉市"},
		{"哈尔滨市", "齐齐哈尔市", "大庆市", "牡丹江市"},
		{"黄浦区", "徐汇区", "浦东新区", "闵行区"},
		{"南京市", "苏州市", "无锡市", "徐州市"},
		{"杭州市", "宁波市", "温州市", "绍兴市"},
		{"合肥市", "芜湖市", "蚌埠市", "安庆市"},
		{"福州市", "厦门市", "泉州市", "漳州市"},
		{"南昌市", "九江市", "赣州市", "景德镇市"},
		{"济南市", "青岛市", "烟台市", "潍坊市"},
		{"郑州市", "洛阳市", "开封市", "南阳市"},
		{"武汉市", "宜昌市", "襄阳市", "荆州市"},
		{"长沙市", "株洲市", "湘潭市", "衡阳市"},
		{"广州市", "深圳市", "珠海市", "佛山市"},
		{"南宁市", "柳州市", "桂林市", "北海市"},
		{"海口市", "三亚市", "儋州市", "琼海市"},
		{"渝中区", "江北区", "沙坪坝区", "万州区"},
		{"成都市", "绵阳市", "宜宾市", "南充市"},
		{"贵阳市", "遵义市", "六盘水市", "安顺市"},
		{"昆明市", "曲靖市", "大理市", "丽江市"},
		{"拉萨市", "日喀则市", "昌都市", "林芝市"},
		{"西安市", "宝鸡市", "咸阳市", "延安市"},
		{"兰州市", "天水市", "酒泉市", "张掖市"},
		{"西宁市", "海东市", "格尔木市", "德令哈市"},
		{"银川市", "石嘴山市", "吴忠市", "固原市"},
		{"乌鲁木齐市", "克拉玛依市", "喀什市", "伊宁市"},
		{"台北市", "高雄市", "台中市", "台南市"},
		{"中西区", "湾仔区", "油尖旺区", "沙田区"},
		{"澳门半岛", "氹仔", "路环", "路氹城"}
	};

	/**
	 * Public arrays can be read or changed in place by any caller.
	 */
	public static final String[] tableDegree = {
		"初中及以下", "高中/中专", "大专", "本科", "硕士", "博士及以上"
	};

	public static final String[] tableJob = {
		"学生", "公务员", "企业管理人员", "企业职员", "专业技术人员", "教师",
		"医务人员", "个体经营者", "自由职业者", "退休", "其他"
	};

	//月收入
	private static final String[] tableIncome = {
		"无收入", "2000元以下", "2000-4000元", "4000-6000元", "6000-10000元", "10000元以上"
	};

	//商品兑换失败时服务器返回的消息码
	private static final String[] tableGiftExchg = {
		"兑换失败!", "天会宝余额不足!", "支付密码错误!", "商品库存不足!", "礼券余额不足!", "卡号无效!"
	};

	/**
	 * "省 城市", or the province alone for a code without a city (provinceCode*100); "" for 0.
	 */
	public static String getCity(int code) {
		// For example, 1902 gives p = 19 and c = 2, which yields province_name[18] + " " +
		// city_name[18][1], that is "广东省 深圳市".
		int p = code / 100;
		int c = code % 100;
		// Any code below 100 has p = 0, so both 0 and 50 give "".
		if (p == 0)
			return "";
		return c == 0 ? province_name[p - 1] : province_name[p - 1] + " " + city_name[p - 1][c - 1];
	}

	public static String[] getCityList(short provinceCode) {
		// Takes a province code, not an index: 1 gives 北京市's districts.
		return city_name[getProvinceIndexFromCode(provinceCode)];
	}

	public static int getCityCodeFromIndex(int provinceIndex, int cityIndex) {
		// cityIndex is a position in the array from getCityList. Index 0 of province index 0 gives
		// 101.
		return (provinceIndex + 1) * 100 + cityIndex + 1;
	}

	public static short getProvinceCodeFromIndex(short index) {
		return (short) (index + 1);
	}

	public static short getProvinceIndexFromCode(short code) {
		return (short) (code - 1);
	}

	public static short getProvinceOfCity(short city) {
		// Integer division drops the city part: 1902 gives 19.
		return (short) (city / 100);
	}

	public static String getDegree(int code) {
		return tableDegree[code];
	}

	public static String getJobType(int code) {
		return tableJob[code];
	}

	public static String[] getIncomeArray() {
		// Returns the private array itself, so a caller could change the table for everyone.
		return tableIncome;
	}

	public static String getIncome(int code) {
		return tableIncome[code];
	}

	public static String gift_exchg_msg(int code) {
		// The server's message code is used directly as the index; 2 gives "支付密码错误!".
		return tableGiftExchg[code];
	}
}
