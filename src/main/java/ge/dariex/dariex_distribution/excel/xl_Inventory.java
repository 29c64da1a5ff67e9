/*
 * Turns a list of inventory lines into a one-sheet workbook through jxl. setOutputFile must be
 * called before write, because write opens the file at that path; the path is the only state the
 * two calls share. write adds the header row and then one row per item, using addNumber so that
 * missing numbers add no cell.
 */
package ge.dariex.dariex_distribution.excel;

import ge.dariex.dariex_distribution.interfaces.Oper_ItemObj;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

/**
 * Writes the lines of an inventory document to an Excel (.xls) file, one line per row under a
 * header row. An existing file is overwritten.
 */
public class xl_Inventory {

	private String outputFile;

	public void setOutputFile(String outputFile) {
		this.outputFile = outputFile;
	}

	/**
	 * Columns: code, barcode, name, unit, quantity counted, balance calculated, difference
	 * (counted - calculated), unit price, line total, checked. A missing number leaves its cell
	 * empty.
	 */
	public void write(ArrayList<Oper_ItemObj> items) throws IOException, WriteException {
		WorkbookSettings wbSettings = new WorkbookSettings();
		// The workbook's locale is fixed to English rather than taken from the device.
		wbSettings.setLocale(Locale.ENGLISH);

		WritableWorkbook workbook = Workbook.createWorkbook(new File(outputFile), wbSettings);
		// The finally block closes the workbook even when adding a cell or writing throws.
		try {
			WritableSheet sheet = workbook.createSheet("Inventory", 0);

			WritableCellFormat header = new WritableCellFormat(
					new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD));
			String[] titles = { "Code", "Barcode", "Name", "Unit", "Quantity", "Calculated balance",
					"Difference", "Unit price", "Line total", "Checked" };
			for (int col = 0; col < titles.length; col++) {
				sheet.addCell(new Label(col, 0, titles[col], header));
			}

			// Row 0 holds the titles, so data starts at row 1. A null list gives a sheet with only
			// the header.
			int row = 1;
			if (items != null) {
				for (Oper_ItemObj item : items) {
					sheet.addCell(new Label(0, row, item.Code == null ? "" : item.Code));
					sheet.addCell(new Label(1, row, item.Barcode == null ? "" : item.Barcode));
					sheet.addCell(new Label(2, row, item.Name == null ? "" : item.Name));
					sheet.addCell(new Label(3, row, item.Unit == null ? "" : item.Unit));
					addNumber(sheet, 4, row, item.Quantity);
					addNumber(sheet, 5, row, item.Calculated_balance);
					// The difference is written only when both numbers are known. For example,
					// Quantity 12 and Calculated_balance 15 give -3.
					if (item.Quantity != null && item.Calculated_balance != null)
						addNumber(sheet, 6, row, item.Quantity - item.Calculated_balance);
					addNumber(sheet, 7, row, item.Unit_Price);
					addNumber(sheet, 8, row, item.Line_Total);
					// Checked is written as the text "1" or "0", not as a number cell.
					sheet.addCell(new Label(9, row, item.checked ? "1" : "0"));
					row++;
				}
			}
			// Cells exist only in memory until this call puts them into the file.
			workbook.write();
		} finally {
			workbook.close();
		}
	}

	/**
	 * A null value adds no cell at all, so the cell stays blank instead of showing 0.
	 */
	private static void addNumber(WritableSheet sheet, int col, int row, Double value) throws WriteException {
		if (value != null)
			sheet.addCell(new Number(col, row, value));
	}
}
