package com.valdato.zvt.helpers;

import com.valdato.zvt.helpers.hexConverters.AsciConverter;
import com.valdato.zvt.helpers.hexConverters.DecimalConverter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TransactionData {
	private String time = "";
	private String amount = "";
	private String date = "";
	private String tid = "";
	private String cardTyp = "";
	private String cardName = "";
	private String pan = "";
	private String traceNumber = "";
	private String sequenceNumber = "";
	private String receiptNumber = "";
	private String aid = "";
	private String paymentTyp = "";
	private String vuNumber = "";
	private String additionalText = "";
	private String turnoverNO = "";
	private String asResultcode = "";
	private String originalTrace = "";
	private String expiryDate = "";
	private String currencyCode = "";
	private String blockedGoodsGroup = "";
	private String cardTypId = "";
	private String aidPar = "";

	public ArrayList<String> data = new ArrayList<String>();

	private static final String TRACE_NUMBER = "0B";
	private static final String TIME = "0C";
	private static final String AMOUNT = "04";
	private static final String DATE = "0D";
	private static final String TID = "29";
	private static final String CARD_TYP = "8A";
	private static final String CARD_NAME = "8B";
	private static final String PAN = "22";
	private static final String SEQUENCE_NUMBER = "17";
	private static final String RECEIPT_NUMBER = "87";
	private static final String AID = "3B";
	private static final String PAYMENT_TYP = "19";
	private static final String VU_NUMBER = "2A";
	private static final String ADDITIONAL_TEXT = "3C";
	private static final String TURNOVER_NO = "88";
	private static final String AS_RESULTCODE = "A0";
	private static final String ORIGINAL_TRACE = "37";
	private static final String EXPIRY_DATE = "0E";
	private static final String CURRENCY_CODE = "49";
	private static final String BLOCKED_GOODS_GROUP = "4C";
	private static final String CARD_TYP_ID = "8C";
	private static final String AID_PAR = "BA";

	public TransactionData() {
	}

	public TransactionData(
			ArrayList<String> data) {
		readData(data);
	}

	public ArrayList<String> readData(
			ArrayList<String> data) {
		System.out.println("TranctionData::constructor -> \n" + data.toString());
		int remainingData;
		do {
			remainingData = data.size();
			setASResultcode(data);
			setTraceNumber(data);
			setAmount(data);
			setTime(data);
			setDate(data);
			setTid(data);
			setCardTyp(data);
			setCardName(data);
			setPan(data);
			setSequenceNumber(data);
			setReceiptNumber(data);
			setAid(data);
			setPaymentTyp(data);
			setVuNumber(data);
			setAdditionalText(data);
			setTurnoverNO(data);
			setOriginalTrace(data);
			setExpiryDate(data);
			setCurrencyCode(data);
			setBlockedGoodsGroup(data);
			setCardTypId(data);
			setAidPar(data);

			if(data.size() == 0) {
				break;
			}
			else if(remainingData == data.size()) {
				System.err.println("TransactionData::readData -> Unknown BMP-marker: " + data.get(0));
				break;
			}
		} while(true);

		storeIntoList();
		return data;
	}

	private void storeIntoList() {
		data.add(amount);
		data.add(time);
		data.add(date);
		data.add(tid);
		data.add(cardTyp);
		data.add(cardName);
		data.add(pan);
		data.add(traceNumber);
		data.add(sequenceNumber);
		data.add(receiptNumber);
		data.add(aid);
		data.add(paymentTyp);
		data.add(vuNumber);
		data.add(additionalText);
		data.add(turnoverNO);
	}

	private String readLVAR(
			String bmpnumber,
			String delimter,
			ArrayList<String> data,
			int pos) {

		if(data.size() == 0) {
			return "";
		}

		boolean equals = data.get(0).equals(bmpnumber);
		if(!equals) {
			return "";
		}

		int length = 0;
		for(int i = pos; i > 0; --i) {
			int exponent = -1 * (i - pos);
			length += Integer.parseInt(data.get(i).replace("F", "")) * Math.pow(10.0, exponent);
		}

		//avoids parsing error if the LVAR length in the response exceeds the available data
		int size = pos + length + 1;
		while(data.size() < size) {
			--length;
			size = pos + length + 1;
		}

		String test = read(bmpnumber, pos, length, delimter, data);
		return test;
	}

	private String read(
			String bmpNumber,
			int begin,
			int end,
			String delimter,
			ArrayList<String> data) {
		if(data.size() == 0 || !data.get(0).equals(bmpNumber)) {
			return "";
		}

		String amount = "";

		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < begin + 1; ++i) {
			data.remove(0);
		}
		System.out.println(bmpNumber + " " + begin + " " + end);

		for(int i = 0; i < end; ++i) {
			sb.append(data.get(0));
			sb.append(delimter);
			data.remove(0);
			System.out.println(data);
		}
		if(!delimter.isEmpty()) {
			sb.deleteCharAt(sb.length() - 1);
		}
		amount = sb.toString();

		return amount;
	}

	private String read(
			String bmpNumber,
			int end,
			String delimter,
			ArrayList<String> data) {
		if(data.size() <= end) {
			System.out
					.println("TransactionData::read -> Aborting, not enough data:" + "BMP-Marker: " + bmpNumber + "\n"
							+ "End: " + end + "\n" + "delimter: " + delimter + "\n" + "Data: " + data);
			return "";
		}
		return read(bmpNumber, 0, end, delimter, data);
	}

	private void setAidPar(ArrayList<String> data) {
		int begin = 5;

		if(!this.aidPar.isEmpty()) {
			return;
		}

		this.aidPar = read(AID_PAR, begin, "", data);
	}

	private void setCardTypId(ArrayList<String> data) {
		int begin = 1;

		if(!this.cardTypId.isEmpty()) {
			return;
		}

		this.cardTypId = read(CARD_TYP_ID, begin, "", data);
	}

	private void setBlockedGoodsGroup(ArrayList<String> data) {
		int pos = 2;

		if(!this.blockedGoodsGroup.isEmpty()) {
			return;
		}

		this.blockedGoodsGroup = readLVAR(BLOCKED_GOODS_GROUP, "", data, pos);
	}

	private void setCurrencyCode(ArrayList<String> data) {
		int end = 2;

		if(!this.currencyCode.isEmpty()) {
			return;
		}

		this.currencyCode = read(CURRENCY_CODE, end, "", data);
	}

	private void setExpiryDate(ArrayList<String> data) {
		int end = 2;

		if(!this.expiryDate.isEmpty()) {
			return;
		}

		this.expiryDate = read(EXPIRY_DATE, end, "", data);
	}

	private void setOriginalTrace(ArrayList<String> data) {
		int end = 3;

		if(!this.originalTrace.isEmpty()) {
			return;
		}

		this.originalTrace = read(ORIGINAL_TRACE, end, "", data);
	}

	private void setASResultcode(ArrayList<String> data) {
		int end = 1;

		if(!this.asResultcode.isEmpty()) {
			return;
		}

		this.asResultcode = read(AS_RESULTCODE, end, "", data);
	}

	private void setTurnoverNO(ArrayList<String> data) {
		int end = 3;

		if(!this.turnoverNO.isEmpty()) {
			return;
		}

		this.turnoverNO = read(TURNOVER_NO, end, "", data);
	}

	private void setAdditionalText(ArrayList<String> data) {
		int pos = 3;

		if(!this.additionalText.isEmpty()) {
			return;
		}

		this.additionalText = AsciConverter.hexToText(readLVAR(ADDITIONAL_TEXT, "", data, pos));
	}

	private void setVuNumber(ArrayList<String> data) {
		int end = 15;

		if(!this.vuNumber.isEmpty()) {
			return;
		}

		this.vuNumber = AsciConverter.hexToText(read(VU_NUMBER, end, "", data)).replace(" ", "");
	}

	private void setPaymentTyp(ArrayList<String> data) {
		int end = 1;

		if(!this.paymentTyp.isEmpty()) {
			return;
		}

		this.paymentTyp = read(PAYMENT_TYP, end, "", data);
		if(!this.paymentTyp.isEmpty()) {
			switch(this.paymentTyp) {
				case "40":
					this.paymentTyp = "offline";
					break;
				case "50":
					this.paymentTyp = "card in terminal checked positively, but no Authorisation carried out";
					break;
				case "60":
					this.paymentTyp = "online";
					break;
				case "70":
					this.paymentTyp = "Pin-payment";
					break;
				default:
					this.paymentTyp = "";

			}
		}
	}

	private void setAid(ArrayList<String> data) {
		int end = 8;

		if(!this.aid.isEmpty()) {
			return;
		}
		String hex = read(AID, end, "", data);
		if(hex.isEmpty()) {
			return;
		}
		this.aid = AsciConverter.hexToText(hex).replace("\u0000", "");
	}

	private void setReceiptNumber(ArrayList<String> data) {
		int end = 2;

		if(!this.receiptNumber.isEmpty()) {
			return;
		}

		this.receiptNumber = read(RECEIPT_NUMBER, end, "", data);
	}

	private void setSequenceNumber(ArrayList<String> data) {
		int end = 2;

		if(!this.sequenceNumber.isEmpty()) {
			return;
		}

		this.sequenceNumber = read(SEQUENCE_NUMBER, end, "", data);
	}

	private void setTraceNumber(ArrayList<String> data) {
		int end = 3;

		if(!this.traceNumber.isEmpty()) {
			return;

		}

		this.traceNumber = read(TRACE_NUMBER, end, "", data);
	}

	private void setTime(ArrayList<String> data) {
		int end = 3;

		if(!this.time.isEmpty()) {
			return;
		}

		this.time = read(TIME, end, ":", data);
	}

	private void setAmount(ArrayList<String> data) {
		int end = 6;

		if(!this.amount.isEmpty()) {
			return;
		}

		String bcdAmount = read(AMOUNT, end, "", data).replaceFirst("^0+(?!$)", "");

		if(!bcdAmount.isEmpty()) {
			// keep at least one digit before the two decimal places
			while(bcdAmount.length() < 3) {
				bcdAmount = "0" + bcdAmount;
			}
			this.amount = new StringBuilder(bcdAmount).insert(bcdAmount.length() - 2, ".").toString();
		}
	}

	private void setDate(ArrayList<String> data) {
		DateFormat originalFormat = new SimpleDateFormat("MM.dd.yyyy", Locale.GERMAN);
		DateFormat targetFormat = new SimpleDateFormat("dd.MM.yyyy");
		int end = 2;

		if(!this.date.isEmpty()) {
			return;
		}

		String unparsedDate = read(DATE, end, ".", data);

		// parse date
		if(!unparsedDate.isEmpty()) {
			int year = Calendar.getInstance().get(Calendar.YEAR);
			unparsedDate += "." + year;
			Date date = null;
			try {
				date = originalFormat.parse(unparsedDate);
				this.date = targetFormat.format(date);
			}
			catch(ParseException e) {
				e.printStackTrace();
				this.date = unparsedDate;
			}
		}
	}

	private void setTid(ArrayList<String> data) {
		int end = 4;

		if(!this.tid.isEmpty()) {
			return;
		}

		this.tid = read(TID, end, "", data);
	}

	private void setCardTyp(ArrayList<String> data) {
		int end = 1;

		if(!this.cardTyp.isEmpty()) {
			return;
		}

		String hex = read(CARD_TYP, end, "", data);
		if(hex.isEmpty()) {
			return;
		}
		this.cardTyp = DecimalConverter.hexToDec(hex) + "";
	}

	private void setCardName(ArrayList<String> data) {
		int pos = 2;

		if(!this.cardName.isEmpty()) {
			return;
		}

		this.cardName = AsciConverter.hexToText(readLVAR(CARD_NAME, "", data, pos));
	}

	private void setPan(ArrayList<String> data) {
		int pos = 2;

		if(!this.pan.isEmpty()) {
			return;
		}

		this.pan = readLVAR(PAN, "", data, pos);
	}

	public String getTraceNumber() {
		return traceNumber;
	}

	public String getTime() {
		return time;
	}

	public String getAmount() {
		return amount;
	}

	public String getDate() {
		return date;
	}

	public String getTid() {
		return tid;
	}

	public String getCardTyp() {
		return cardTyp;
	}

	public String getCardName() {
		return cardName;
	}

	public String getPan() {
		return pan;
	}

	public String getSequenceNumber() {
		return sequenceNumber;
	}

	public String getReceiptNumber() {
		return receiptNumber;
	}

	public String getAid() {
		return aid;
	}

	public String getPaymentTyp() {
		return paymentTyp;
	}

	public String getVuNumber() {
		return vuNumber;
	}

	public String getAdditionalText() {
		return additionalText;
	}

	public String getTurnoverNo() {
		return turnoverNO;
	}

	public ArrayList<String> getData() {
		return data;
	}

	public String getASResultcode() {
		return asResultcode;
	}

	@Override
	public String toString() {
		return "time = " + time + "\n" + "Amount =" + amount + "\n" + "Date =" + date + "\n" + "Tid =" + tid + "\n"
				+ "CardTyp =" + cardTyp + "\n" + "CardName =" + cardName + "\n" + "Pan =" + pan + "\n"
				+ "TraceNumber =" + traceNumber + "\n" + "SequenceNumber =" + sequenceNumber + "\n"
				+ "ReceiptNumber =" + receiptNumber + "\n" + "Aid =" + aid + "\n" + "PaymentTyp =" + paymentTyp + "\n"
				+ "VuNumber =" + vuNumber + "\n" + "AdditionalText =" + additionalText + "\n" + "TurnoverNO ="
				+ turnoverNO + "\n" + "AsResultcode =" + asResultcode + "\n" + "OriginalTrace =" + originalTrace + "\n"
				+ "ExpiryDate =" + expiryDate + "\n" + "CurrencyCode =" + currencyCode + "\n" + "BlockedGoodsGroup ="
				+ blockedGoodsGroup + "\n" + "Card TypId =" + cardTypId + "\n" + "Aid par =" + aidPar;
	}

	public static void main(
			String[] args) {
		String[] test = new String[0];

		ArrayList<String> hexData = new ArrayList<>(Arrays.asList(test));
		hexData.get(10000);
		TransactionData transactionData = new TransactionData();
		transactionData.readData(hexData);
	}
}
