// Stand-in for the Tencent TRom log-report service client (not served): the ticket result type.
package TRom.log;

public class LogReportStubAndroid {

    /** The outcome of a ticket request: an error code, or the server's code and reply. */
    public static class GetTicketResult {
        private final int errorCode;
        private final int retCode;
        private final TicketRsp response;

        public GetTicketResult(int errorCode, int retCode, TicketRsp response) {
            this.errorCode = errorCode;
            this.retCode = retCode;
            this.response = response;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public int getRetCode() {
            return retCode;
        }

        public TicketRsp getResponse() {
            return response;
        }
    }

    /** A ticket reply. */
    public static class TicketRsp {
        private final String sTicket;

        public TicketRsp(String sTicket) {
            this.sTicket = sTicket;
        }

        public String getSTicket() {
            return sTicket;
        }
    }
}
