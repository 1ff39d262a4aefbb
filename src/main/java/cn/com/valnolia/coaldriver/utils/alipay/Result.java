package cn.com.valnolia.coaldriver.utils.alipay;

/**
 * 支付宝支付结果解析
 * The raw result of PayTask.pay has the form
 * resultStatus={9000};memo={...};result={...}; only resultStatus is read by the pay screen.
 */
public class Result {
	// "9000"支付成功, "8000"支付结果确认中, 其他为支付失败; null when the raw string carries none
	public String resultStatus;

	public Result(String rawResult) {
		try {
			// A null raw result throws here and is caught, which leaves resultStatus null.
			String[] resultParams = rawResult.split(";");
			for (String resultParam : resultParams) {
				// If resultStatus appears more than once, the last one wins.
				if (resultParam.startsWith("resultStatus")) {
					resultStatus = getValue(resultParam, "resultStatus");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The value sits between "key={" and the last "}".
	 */
	private String getValue(String content, String key) {
		String prefix = key + "={";
		// For "resultStatus={9000}" this gives "9000". A part without the braces throws, and the
		// constructor catches it.
		return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
	}
}
