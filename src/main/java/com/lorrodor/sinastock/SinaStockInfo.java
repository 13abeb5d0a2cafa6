/*
 * Turns one quote line into a read-only record of prices, volumes and update time, read back
 * through getters and shown as a short text block by toString. The constructor is private, so
 * parseStockInfo is the only way to make one. It takes the symbol from before the '=' and fourteen
 * comma-separated fields from inside the quotes, of which the first thirteen are stored. toString
 * adds a market label line for ten known symbols.
 */
package com.lorrodor.sinastock;

public class SinaStockInfo {

	/**
	 * 期货名称
	 */
	private String name;
	/**
	 * 当前价格
	 */
	private float currentPrice;

	private float change;
	/**
	 * 买一价
	 */
	private float bid;
	/**
	 * 卖一价
	 */
	private float ask;
	/**
	 * 最高价格
	 */
	private float highestPrice;
	/**
	 * 最低价格
	 */
	private float lowestPrice;

	private String updateTime;
	/**
	 * 收盘价
	 */
	private float closePrice;
	/**
	 * 今开价
	 */
	private float openPrice;

	private long volume;

	private long buyVolume;

	private long sellVolume;

	private String updateDate;

	private SinaStockInfo(String name, float currentPrice, float change,
			float bid, float ask, float highestPrice, float lowestPrice,
			String updateTime, float closePrice, float openPrice, long volume,
			long buyVolume, long sellVolume, String updateDate) {
		this.name = name;
		this.currentPrice = currentPrice;
		this.change = change;
		this.bid = bid;
		this.ask = ask;
		this.highestPrice = highestPrice;
		this.lowestPrice = lowestPrice;
		this.updateTime = updateTime;
		this.closePrice = closePrice;
		this.openPrice = openPrice;
		this.volume = volume;
		this.buyVolume = buyVolume;
		this.sellVolume = sellVolume;
		this.updateDate = updateDate;
	}

	/**
	 * 解析一行行情数据，格式为 xxx_xxx_xxx_符号="字段1,...,字段14";
	 */
	public static SinaStockInfo parseStockInfo(String source)
			throws ParseStockInfoException {

		// 得到符号
		String[] nameAndData = source.split("=");
		// The symbol is the fourth underscore piece of the text before '=': "var hq_str_hf_GC"
		// splits into "var hq", "str", "hf", "GC", giving "GC". A prefix with fewer than four
		// pieces throws ArrayIndexOutOfBoundsException, not ParseStockInfoException.
		String name = nameAndData[0].split("_")[3];
		// 得到数组 除去符号和 ""符号
		int st = source.indexOf('"');
		// Subtracting two cuts off the closing quote and the trailing ';', so the line must end
		// with exactly those two characters and nothing after them, or the last field keeps stray
		// characters.
		int end = source.length() - 2;
		String data = source.substring(st + 1, end);
		// String.split drops trailing empty strings, so a line whose last fields are empty yields
		// fewer than fourteen pieces and fails the check below.
		String[] fields = data.split(",");
		// 检查
		if (fields.length != 14) {
			throw new ParseStockInfoException();
		}

		// A non-numeric field throws the unchecked NumberFormatException here rather than
		// ParseStockInfoException.
		float currentPrice = Float.parseFloat(fields[0]);
		float change = Float.parseFloat(fields[1]);
		float bid = Float.parseFloat(fields[2]);
		float ask = Float.parseFloat(fields[3]);
		float highestPrice = Float.parseFloat(fields[4]);
		float lowestPrice = Float.parseFloat(fields[5]);
		String updateTime = fields[6];
		float closePrice = Float.parseFloat(fields[7]);
		float openPrice = Float.parseFloat(fields[8]);
		long volume = Long.parseLong(fields[9]);
		long buyVolume = Long.parseLong(fields[10]);
		long sellVolume = Long.parseLong(fields[11]);
		String updateDate = fields[12];

		SinaStockInfo stockInfo = new SinaStockInfo(name, currentPrice, change,
				bid, ask, highestPrice, lowestPrice, updateTime, closePrice,
				openPrice, volume, buyVolume, sellVolume, updateDate);
		return stockInfo;
	}

	public String getName() {
		return name;
	}

	public float getCurrentPrice() {
		return currentPrice;
	}

	public float getChange() {
		return change;
	}

	public float getBidPrice() {
		return bid;
	}

	public float getAskPrice() {
		return ask;
	}

	public float getHighestPrice() {
		return highestPrice;
	}

	public float getLowestPrice() {
		return lowestPrice;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public float getClosePrice() {
		return closePrice;
	}

	public float getOpenPrice() {
		return openPrice;
	}

	public long getVolume() {
		return volume;
	}

	public long getBuyVolume() {
		return buyVolume;
	}

	public long getSellVolume() {
		return sellVolume;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		String stockName = getName();
		// A symbol outside these ten gets no label line, but its price and time lines are still
		// written.
		if (stockName.equals("GC"))
			sb.append("COMEX GOLD\n");
		else if (stockName.equals("SI"))
			sb.append("COMEX SILVER\n");
		else if (stockName.equals("S"))
			sb.append("CBOT SOY\n");
		else if (stockName.equals("C"))
			sb.append("CBOT CORN\n");
		else if (stockName.equals("W"))
			sb.append("CBOT WHEAT\n");
		else if (stockName.equals("CL"))
			sb.append("NYMEX CRUDE OIL\n");
		else if (stockName.equals("NG"))
			sb.append("NYMEX NATURAL GAS\n");
		else if (stockName.equals("CAD"))
			sb.append("LME COPPER\n");
		else if (stockName.equals("ZSD"))
			sb.append("LME ZINC\n");
		else if (stockName.equals("AHD"))
			sb.append("LME ALUMINUM\n");
		sb.append("$" + getCurrentPrice() + "  ");
		// The change value is printed as is, followed by a percent sign.
		sb.append("  (" + getChange() + "%)\n");
		sb.append(getUpdateTime() + "   ");
		sb.append(getUpdateDate() + "\n");

		return sb.toString();

	}

	/**
	 * Checked, with a fixed message, and thrown only when the field count is not fourteen.
	 */
	public static class ParseStockInfoException extends Exception {
		public ParseStockInfoException() {
			super("Parse StockInfo error!");
		}
	}

}
