/*
 * Compares a stored value with a submitted one by display text: objectEquals renders each side as
 * text, with null as empty, and compares what formatForDisplay makes of both.
 */
package dn;

import java.math.BigDecimal;
import java.util.Objects;

//比较数据库旧值与表单新值，并格式化为展示值
public class ObjectEqualsOptimized {

    //null与""相等；两边都按展示值比较，如10.00等于"10"
    public static boolean objectEquals(Object stored, Object submitted) {
        return formatForDisplay(Objects.toString(stored, "")).equals(formatForDisplay(Objects.toString(submitted, "")));
    }

    //小数去掉末尾的0（12.50→12.5），时间去掉".0"（2024-05-01 10:00:00.0→2024-05-01 10:00:00）
    public static String formatForDisplay(String value) {
        if (value == null) {
            return null;
        }
        // Only digits on both sides of a point match, so "100", ".5" and "1e3" pass through
        // unchanged.
        if (value.matches("-?\\d+\\.\\d+")) {
            return new BigDecimal(value).stripTrailingZeros().toPlainString();
        }
        if (value.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\.0")) {
            return value.substring(0, 19);
        }
        return value;
    }
}
