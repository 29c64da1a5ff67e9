package ge.dariex.dariex_distribution.analytics;

import ge.dariex.dariex_distribution.R;

/**
 * Bar chart of the ordered amount per item in the filter's period, drawn as chart_bar_ItemSale.
 */
public class chart_bar_ItemSaleQuote extends chart_bar_ItemSale {

	@Override
	protected int sqlCommandID() {
		return R.string.sql_Sale_Quote_DetailsEx;
	}

	@Override
	protected int titleID() {
		return R.string.analyse_sold_quote_items_chart;
	}
}
