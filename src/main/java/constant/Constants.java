/*
 * Collects shared integer codes in nested interfaces, whose fields are implicitly public static
 * final and so can serve as switch case labels.
 */
package constant;

public interface Constants {
	
	/**
	 * RESULTING CODE
	 * 网络请求 与 错误  
	 */
	interface RESULT
	{
		/**
		 * Result codes sit in the 0x1000 block, with the refresh and load-more variants at 0x1011
		 * to 0x1016, so every value stays distinct.
		 */
		int RESULT_OK = 0x1000;
		int RESULT_FAIL = 0x1001;
		int RESULT_ERR = 0x1002;
		int RESULT_SUCC = 0x1003;
		int RESULT_FINISH = 0x1004;
		int RESULT_ALTER=0x1010;
		
		int RESULT_REFRESH_OK = 0x1011;
		int RESULT_REFRESH_FAIL = 0x1012;
		int RESULT_REFRESH_ERR = 0x1013;
		
		int RESULT_MORE_OK = 0x1014;
		int RESULT_MORE_FAIL = 0x1015;
		int RESULT_MORE_ERR = 0x1016;
		
		
	}
	interface REQUEST
	{	
		int PICK_IMG = 0x1040;
		int PICK_CITY = 0x1041;
		int CROP_IMG = 0x1042;
		
		int From_SDCard=0x1050;
		int From_Camera=0x1051;
	}
	
	interface ImageType
	{
		//1.用户头像，2.医生头像，3.话题图片，4.回复图片5标签封面6内容封面
		int type_userhead=1;
		int type_dochead=2;
		int type_topic=3;
		int type_reply=4;
		int type_diccover_cover=5;
		int type_diccover_content=6;
	}
	
	interface OrderState
	{	
		/**
		 * APPTools.getOrderState switches on these values, so each one must stay unique.
		 */
		int Order_unPayed=0;
		int Order_Payed=1;
		int Order_Finished=2;
		int Order_Cancle=3;
		int Order_Evaluated=4;
	}
}
