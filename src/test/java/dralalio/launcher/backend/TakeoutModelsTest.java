/*
 * Checks the JSON form of the takeout request and response with the default kotlinx.serialization
 * Json. A request encodes to an object that holds only its report id, decodes back to an equal
 * value, and cannot be decoded without that id. A response decodes with either its URL or its
 * error set, and the other field left null.
 */
package dralalio.launcher.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import dralalio.launcher.backend.model.common.TakeoutRequest;
import dralalio.launcher.backend.model.common.TakeoutRequestError;
import dralalio.launcher.backend.model.common.TakeoutRequestReponse;
import java.util.UUID;
import kotlinx.serialization.SerializationException;
import kotlinx.serialization.json.Json;
import org.junit.Test;

/** The takeout request and response as the backend sends them. */
public class TakeoutModelsTest {

    @Test
    public void requestRoundTripsAndNeedsItsReportId() {
        TakeoutRequest request = new TakeoutRequest(1, UUID.fromString("123e4567-e89b-12d3-a456-426614174000"));
        // The encoded text holds only reportId; the leading constructor argument 1 does not appear
        // in the JSON.
        String json = Json.Default.encodeToString(TakeoutRequest.Companion.serializer(), request);
        assertEquals("{\"reportId\":\"123e4567-e89b-12d3-a456-426614174000\"}", json);
        assertEquals(request, Json.Default.decodeFromString(TakeoutRequest.Companion.serializer(), json));
        // An empty object lacks the required reportId, so decoding throws rather than building a
        // request with a null id.
        assertThrows(SerializationException.class,
                () -> Json.Default.decodeFromString(TakeoutRequest.Companion.serializer(), "{}"));
    }

    @Test
    public void responseCarriesEitherUrlOrError() {
        TakeoutRequestReponse ok = Json.Default.decodeFromString(TakeoutRequestReponse.Companion.serializer(),
                "{\"takeoutUrl\":\"http://127.0.0.1/t.zip\"}");
        assertEquals("http://127.0.0.1/t.zip", ok.takeoutUrl);
        // A response without an error field decodes error as null.
        assertNull(ok.error);
        TakeoutRequestReponse failed = Json.Default.decodeFromString(TakeoutRequestReponse.Companion.serializer(),
                "{\"error\":\"NO_SUCH_REPORT\"}");
        assertNull(failed.takeoutUrl);
        // The error string maps by name onto the matching enum constant.
        assertEquals(TakeoutRequestError.NO_SUCH_REPORT, failed.error);
    }
}
