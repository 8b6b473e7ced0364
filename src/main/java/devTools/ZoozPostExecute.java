package devTools;

import android.os.AsyncTask;

import com.zooz.api.external.requests.AbstractPaymentMethod;
import com.zooz.api.internal.exceptions.ZoozException;
import com.zooz.common.client.ecomm.beans.responses.AddPaymentMethodResponse;
import com.zooz.common.client.ecomm.beans.responses.ZoozResponseObject;
import com.zooz.common.client.ecomm.beans.server.response.ZoozServerResponse;

/**
 * Sends one Zooz payment-method request (e.g. AddPaymentMethod) off the main thread and reports it
 * to the listener: requestCode with the added card's response when Zooz accepts it, or
 * SERVER_ERROR (0) with the error's description when the request fails or the card is declined.
 */
public class ZoozPostExecute extends AsyncTask<AbstractPaymentMethod, Void, ZoozServerResponse<? extends ZoozResponseObject>> {

    /** The request code reported for a failed or declined request (as apiClass reports 0). */
    public static final int SERVER_ERROR = 0;

    private final int requestCode;
    private final OnJsonComplete listener;
    private String error;

    public ZoozPostExecute(int requestCode, OnJsonComplete listener) {
        this.requestCode = requestCode;
        this.listener = listener;
    }

    @Override
    protected ZoozServerResponse<? extends ZoozResponseObject> doInBackground(AbstractPaymentMethod... params) {
        error = null;
        if (params == null || params.length == 0 || params[0] == null) {
            error = "No payment request";
            return null;
        }
        try {
            return params[0].postToZooz();
        } catch (ZoozException e) {
            error = e.getErrorDescription();
            return null;
        }
    }

    @Override
    protected void onPostExecute(ZoozServerResponse<? extends ZoozResponseObject> response) {
        if (listener == null) {
            return;
        }
        if (response == null) {
            listener.getJSON(SERVER_ERROR, error, null);
        } else if (response.getResponseStatus() != 0
                || !(response.getResponseObject() instanceof AddPaymentMethodResponse)) {
            ZoozResponseObject body = response.getResponseObject();
            listener.getJSON(SERVER_ERROR, body == null ? null : body.getErrorDescription(), null);
        } else {
            listener.getJSON(requestCode, null, (AddPaymentMethodResponse) response.getResponseObject());
        }
    }

    public interface OnJsonComplete {
        void getJSON(int requestCode, String error, AddPaymentMethodResponse addPaymentMethodResponse);
    }
}
