/*
 * Checks CustomErrorDecoder by building Feign responses in memory with a chosen status and UTF-8
 * body and inspecting the exception it returns. Status 403 and 503 give their own exceptions
 * whatever the body holds, a JSON object body gives APIException with its data, and other bodies
 * give GenericException.
 */
package com.gf.proxy.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.gf.logic.exception.ForbiddenAccessException;
import com.gf.logic.exception.ServiceUnavailableException;
import com.gf.util.logic.exception.APIException;
import com.gf.util.logic.exception.GenericException;

import feign.FeignException;
import feign.Request;
import feign.Response;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CustomErrorDecoderTest
{
    private static final String METHOD_KEY = "Api#call()";

    private static Exception decode(int pStatus, String pBody)
    {
        // The body length passed is the character count, which equals the byte count for the ASCII
        // bodies used in these tests.
        Response response = Response.builder().status(pStatus)
                .request(Request.create(Request.HttpMethod.GET, "http://127.0.0.1/", Map.of(), null, null, null))
                .body(new ByteArrayInputStream(pBody.getBytes(StandardCharsets.UTF_8)), pBody.length()).build();
        return new CustomErrorDecoder().decode(METHOD_KEY, response);
    }

    @Test
    void forbiddenGivesForbiddenAccessEvenWithJsonBody()
    {
        Exception result = decode(403, "{\"code\":1}");
        assertInstanceOf(ForbiddenAccessException.class, result);
        // The message is fixed and ignores the JSON body.
        assertEquals("Forbidden access", result.getMessage());
    }

    @Test
    void serviceUnavailableGivesMethodKeyAndBody()
    {
        Exception result = decode(503, "{\"code\":1}");
        assertInstanceOf(ServiceUnavailableException.class, result);
        // The message is the method key, a colon, then the raw body text.
        assertEquals(METHOD_KEY + ":{\"code\":1}", result.getMessage());
    }

    @Test
    void jsonObjectGivesApiExceptionWithFlattenedData()
    {
        // Expected data is the innermost object {a:3,b:4} under "data": the outer a=2 and the
        // nested "data" key do not appear.
        Exception result = decode(400, "{\"code\":1,\"data\":{\"a\":2,\"data\":{\"a\":3,\"b\":4}}}");
        assertEquals(Map.of("code", 1, "data", Map.of("a", 3, "b", 4)),
                assertInstanceOf(APIException.class, result).getExceptionData());
    }

    @Test
    void nonJsonBodyGivesGenericExceptionAroundFeignDefault()
    {
        Exception result = decode(500, "<html>oops</html>");
        FeignException cause = assertInstanceOf(FeignException.class,
                assertInstanceOf(GenericException.class, result).getCause());
        // The wrapped FeignException keeps the response's status and body text.
        assertEquals(500, cause.status());
        assertEquals("<html>oops</html>", cause.contentUTF8());
    }

    @Test
    void jsonObjectWithoutDataGivesEmptyDataMap()
    {
        // With no "data" key, an empty map still appears under "data".
        assertEquals(Map.of("code", 1, "data", Map.of()),
                assertInstanceOf(APIException.class, decode(400, "{\"code\":1}")).getExceptionData());
    }

    @Test
    void jsonThatIsNotAnObjectGivesGenericException()
    {
        assertInstanceOf(GenericException.class, decode(400, "[1,2]"));
        // A JSON array or JSON null is not an object, so both give GenericException, just as
        // non-JSON text does.
        assertInstanceOf(GenericException.class, decode(400, "null"));
    }
}
