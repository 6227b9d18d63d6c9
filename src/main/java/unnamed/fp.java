/*
 * Defines the chat's 60 expression codes, each a name in square brackets such as [微笑], built once
 * from one comma-separated list; expression_N holds the code at index N−1, and codeOf maps such a
 * field name back to its code.
 */
package unnamed;

import android.content.Context;

/** The chat's expressions: expression_N is the text code of the N-th one. */
public class fp {
	private static final String NAMES = "微笑,撇嘴,色,发呆,得意,流泪,害羞,闭嘴,睡,大哭,尴尬,发怒,调皮,呲牙,惊讶,难过,酷,冷汗,抓狂,吐,"
			+ "偷笑,可爱,白眼,傲慢,饥饿,困,惊恐,流汗,憨笑,大兵,奋斗,咒骂,疑问,嘘,晕,折磨,衰,骷髅,敲打,再见,"
			+ "擦汗,抠鼻,鼓掌,糗大了,坏笑,左哼哼,右哼哼,哈欠,鄙视,委屈,快哭了,阴险,亲亲,吓,可怜,菜刀,西瓜,啤酒,篮球,乒乓";
	/**
	 * Wrapping each name: 微笑,撇嘴 becomes [微笑],[撇嘴], which splits into [微笑] and [撇嘴]; a name holding
	 * a comma would split in two.
	 */
	private static final String[] CODES = ("[" + NAMES.replace(",", "],[") + "]").split(",");

	public static final String expression_1 = CODES[0], expression_2 = CODES[1], expression_3 = CODES[2],
			expression_4 = CODES[3], expression_5 = CODES[4], expression_6 = CODES[5], expression_7 = CODES[6],
			expression_8 = CODES[7], expression_9 = CODES[8], expression_10 = CODES[9], expression_11 = CODES[10],
			expression_12 = CODES[11], expression_13 = CODES[12], expression_14 = CODES[13], expression_15 = CODES[14],
			expression_16 = CODES[15], expression_17 = CODES[16], expression_18 = CODES[17], expression_19 = CODES[18],
			expression_20 = CODES[19], expression_21 = CODES[20], expression_22 = CODES[21], expression_23 = CODES[22],
			expression_24 = CODES[23], expression_25 = CODES[24], expression_26 = CODES[25], expression_27 = CODES[26],
			expression_28 = CODES[27], expression_29 = CODES[28], expression_30 = CODES[29], expression_31 = CODES[30],
			expression_32 = CODES[31], expression_33 = CODES[32], expression_34 = CODES[33], expression_35 = CODES[34],
			expression_36 = CODES[35], expression_37 = CODES[36], expression_38 = CODES[37], expression_39 = CODES[38],
			expression_40 = CODES[39], expression_41 = CODES[40], expression_42 = CODES[41], expression_43 = CODES[42],
			expression_44 = CODES[43], expression_45 = CODES[44], expression_46 = CODES[45], expression_47 = CODES[46],
			expression_48 = CODES[47], expression_49 = CODES[48], expression_50 = CODES[49], expression_51 = CODES[50],
			expression_52 = CODES[51], expression_53 = CODES[52], expression_54 = CODES[53], expression_55 = CODES[54],
			expression_56 = CODES[55], expression_57 = CODES[56], expression_58 = CODES[57], expression_59 = CODES[58],
			expression_60 = CODES[59];

	/** The text an expression puts into a message: its code (the app has no expression pictures). */
	public static CharSequence buildExpression(Context context, String code) {
		return code;
	}

	/**
	 * Exact match against all 60 codes; null, or a code with extra spaces, gives false.
	 */
	public static boolean isExpressionCode(String text) {
		for (String code : CODES) {
			if (code.equals(text)) {
				return true;
			}
		}
		return false;
	}

	/** The code of the expression named expression_N, or "" for another name. */
	static String codeOf(String name) {
		try {
			// expression_12 gives index 11, [发怒]; a number outside 1 to 60, a non-number or a null
			// name throws inside the try and yields an empty string.
			return name.startsWith("expression_") ? CODES[Integer.parseInt(name.substring("expression_".length())) - 1] : "";
		} catch (RuntimeException e) {
			return "";
		}
	}
}
