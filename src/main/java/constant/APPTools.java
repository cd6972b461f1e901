/*
 * Turns numeric order-state and doctor-title codes into Chinese display labels, returning an empty
 * string for any code not listed.
 */
package constant;

public class APPTools {
	/**
	 * Cases follow Constants.OrderState. For example, 3 (Order_Cancle) gives the cancelled label,
	 * and an unknown or negative code leaves the empty string.
	 */
	public static String getOrderState(int state_code) {
		String data = "";
		switch (state_code) {
		case Constants.OrderState.Order_unPayed:
			data = "待付款";
			break;
		case Constants.OrderState.Order_Payed:
			data = "已付款";
			break;
		case Constants.OrderState.Order_Finished:
			data = "已完成";
			break;
		case Constants.OrderState.Order_Cancle:
			data = "已取消";
			break;
		case Constants.OrderState.Order_Evaluated:
			data = "已评价";
			break;
		default:
			break;
		}
		return data;
	}

	/**
	 * Title codes are matched as literals 0 to 5, where 0 gives the unknown label and 6 or more
	 * gives "".
	 */
	public static String getDoctorTitle(int title_code) {
		String data = "";

		switch (title_code) {
		case 0:
			data = "未知";
			break;
		case 1:
			data = "主任医师";
			break;
		case 2:
			data = "副主任医师";
			break;
		case 3:
			data = "主治医师";
			break;
		case 4:
			data = "副主治医师";
			break;
		case 5:
			data = "住院医师";
			break;
		default:
			break;
		}
		return data;
	}

}
