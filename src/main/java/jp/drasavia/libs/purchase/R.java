package jp.drasavia.libs.purchase;

/**
 * 인앱 패키지의 리소스 관련을 위한 R 클래스.<br/>
 */
public final class R
{
	/**
	 * string 관련 리소스 class
	 *
	 */
	public static final class string 
	{
		/**
		 * application 이름 리소스 <br/>
		 */
		public static final int app_name = 0x7f0f002d;
		/**
		 * 상품구매  대화창 취소 버튼. <br/>
		 */
		public static final int com_pridalio_iap_btn_cancel = 0x7f0f009c;
		/**
		 * 상품구매  대화창 확인 버튼. <br/>
		 */
		public static final int com_pridalio_iap_btn_confirm = 0x7f0f009d;
		/**
		 * 상품구매  대화창 no 버튼. <br/>
		 */
		public static final int com_pridalio_iap_btn_no = 0x7f0f009e;
		/**
		 * 상품구매  대화창 yes 버튼. <br/>
		 */
		public static final int com_pridalio_iap_btn_yes = 0x7f0f009f;
		/**
		 * 결제 대화창의 구매 확인 메시지. <br/>
		 */
		public static final int com_pridalio_iap_confirm_purchase = 0x7f0f00a0;
		/**
		 * Authorization 에러 <br/>
		 */
		public static final int com_pridalio_iap_error_authorization = 0x7f0f00a1;
		/**
		 * 인앱 실패 에러 <br/>
		 */
		public static final int com_pridalio_iap_error_inapp_failed = 0x7f0f00a2;
		/**
		 * 인앱 초기화 에러 <br/>
		 */
		public static final int com_pridalio_iap_error_inapp_initilized_error = 0x7f0f00a3;
		/**
		 * 네트워크 타임아웃 에러 <br/>
		 */
		public static final int com_pridalio_iap_error_network_timeout = 0x7f0f00a4;
		/**
		 * 서버 에러 <br/>
		 */
		public static final int com_pridalio_iap_error_server_failed = 0x7f0f00a5;
		/**
		 * 알 수 없는 서버 에러 <br/>
		 */
		public static final int com_pridalio_iap_error_server_unknown = 0x7f0f00a6;
		/**
		 * Unsupported Device 에러 <br/>
		 */
		public static final int com_pridalio_iap_error_unsupported_device = 0x7f0f00a7;
		/**
		 * Unsupported Market 에러 <br/>
		 */
		public static final int com_pridalio_iap_error_unsupported_market = 0x7f0f00a8;
		/**
		 * 유저 Canceled 에러 <br/>
		 */
		public static final int com_pridalio_iap_error_user_cancel = 0x7f0f00a9;
		/**
		 * 결제 완료 메시지. <br/>
		 */
		public static final int com_pridalio_iap_notify_purchase_complete = 0x7f0f00aa;
		/**
		 * 결제 확인 창 타이틀. <br/>
		 */
		public static final int com_pridalio_iap_title_dialog_purchase = 0x7f0f00ab;
		public static final int purchase_error_authorization_error = 0x7f0f0228;
		public static final int purchase_error_inapp_consume_error = 0x7f0f0229;
		public static final int purchase_error_inapp_initialized_error = 0x7f0f022a;
		public static final int purchase_error_inapp_purchase_error = 0x7f0f022b;
		public static final int purchase_error_inapp_verify_consume_error = 0x7f0f022c;
		public static final int purchase_error_inapp_verify_signature_error = 0x7f0f022d;
		public static final int purchase_error_message_timeout = 0x7f0f022e;
		public static final int purchase_error_mobill_initialized_error = 0x7f0f022f;
		public static final int purchase_error_mobill_response_on_failed = 0x7f0f0230;
		public static final int purchase_error_mobill_server_unknown_error = 0x7f0f0231;
		public static final int purchase_error_unsupported_device = 0x7f0f0232;
		public static final int purchase_error_unsupported_market = 0x7f0f0233;
		public static final int purchase_error_user_cancel = 0x7f0f0234;
	}
	
	/**
	 * layout 관련 리소스 class 
	 *
	 */
	public static final class layout
	{
		/**
		 * 인앱 기본 메인 뷰 정의.<br/>
		 */
		public final static int com_pridalio_iap_main = 0x7f0b0064;
	}
	
	/**
	 * id 관련 리소스 class 
	 *
	 */
	public static final class id 
	{
		/**
		 * 프로그래스 바 리소스 ID <br/>
		 */
		public final static int com_pridalio_iap_main_progress_bar = 0x7f0901a4;
	}
}
