package com.gf.proxy.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.gf.logic.exception.ForbiddenAccessException;
import com.gf.logic.exception.ServiceUnavailableException;
import com.gf.util.logic.exception.APIException;
import com.gf.util.logic.exception.GenericException;

import feign.Response;
import feign.codec.ErrorDecoder;

import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.data.util.CastUtils;
import org.springframework.http.HttpStatus;

/**
 * The CustomErrorDecoder class is used to manage the API exception using exception data received by the target
 * microservice.
 * 
 */
public class CustomErrorDecoder implements ErrorDecoder {
    public static final String DATA_KEY = "data";
    private static final Logger LOG = LogManager.getLogger(CustomErrorDecoder.class);

    /**
     * This is Feign's stock decoder, used only when the body could not be parsed into exception
     * data.
     */
    private final ErrorDecoder errorDecoder = new Default();

    /**
     * {@inheritDoc}
     * 
     * @see feign.codec.ErrorDecoder#decode(java.lang.String, feign.Response)
     */
    @Override
    public Exception decode(String pMethodKey, Response pResponse) {
        // Check Forbidden access
        if (pResponse.status() == HttpStatus.FORBIDDEN.value()) {
            // Returned before the body is read, so a 403 carries no body details.
            return new ForbiddenAccessException("Forbidden access");
        }
        // Prepare the generic Exception
        String content=readContent(pResponse);
        if (pResponse.status() == HttpStatus.SERVICE_UNAVAILABLE.value()) {            
            // The raw body text, or the read error message, becomes the message. It is not parsed
            // as JSON.
            return new ServiceUnavailableException(pMethodKey, content);
        }
        return prepareGenericException(pMethodKey, pResponse,content);
    }

    private Map<String, Serializable> getExceptionData(String pMethodKey, Response pResponse, String pContent) {
        Map<String, Serializable> result = null;
        try {
            LOG.debug("{}->{}:{}", pMethodKey,pResponse.status(), pContent);
            // Any failure here is caught below, including a body that is not a JSON object or a
            // value of the wrong type, and yields an empty map.
            final Map<String, Serializable> data = CastUtils.cast(new ObjectMapper().readValue(pContent, HashMap.class));
            //data can be nested so use this algorithm for prepare a list that contain only data for any chid
            HashMap<String, Serializable> real = new HashMap<>();
            //add all element that are not data
            data.keySet().stream().filter(k->!k.equals(DATA_KEY)).forEach(k->real.put(k, data.get(k)));
            //get subdata
            Optional<Map<String, Serializable>> subdata=CastUtils.cast(Optional.ofNullable(data.get(DATA_KEY)));
            // Keys found at deeper levels overwrite keys of the same name from outer levels. For
            // example, {"code":1,"data":{"a":2,"data":{"a":3,"b":4}}} becomes
            // {"code":1,"data":{"a":3,"b":4}}.
            HashMap<String, Serializable> realData = new HashMap<>();
            //populate the real data with data in each child of data
            while(subdata.isPresent()){
                subdata.get().entrySet().stream().filter(k->!k.getKey().equals(DATA_KEY)).forEach(k->realData.put(k.getKey(), k.getValue()));
                // The loop ends at the first level with no "data" key or a null one.
                subdata=CastUtils.cast(Optional.ofNullable(subdata.get().get(DATA_KEY)));
            }
            //add the flatted data
            real.put(DATA_KEY, realData);
            // When parsing succeeds, the result always holds a "data" entry, which is empty if the
            // body had none, so the map is never empty.
            result=real;
        } catch (final Exception pException) {
            LOG.error(pException, pException);
            // An empty map tells the caller to fall back to the default decoder.
            result = new HashMap<>();
        }

        return result;
    }

    /**
     * Manage the exception data and return the right exception
     * 
     * @param pExceptionData
     * @return
     */
    private Exception manageException(Map<String, Serializable> pExceptionData) {
        return new APIException(pExceptionData);
    }

    /**
     * Decode the proxy REST invocation error and re map it as Exception.
     * 
     * @param pMethodKey The key of the Proxy REST method invoked.
     * @param pResponse The REST API response.
     * @return The Exception related to the REST invocation error.
     */
    private Exception prepareGenericException(String pMethodKey, Response pResponse, String pContent) {
        final Map<String, Serializable> exceptionData = getExceptionData(pMethodKey, pResponse,pContent);
        // The map is empty only when parsing failed. readContent has consumed the body, so the
        // default decoder gets a copy of the response that holds the content read. A response
        // without a body is passed as it is.
        return !exceptionData.isEmpty() ? manageException(exceptionData)
                : new GenericException(errorDecoder.decode(pMethodKey, pResponse.body() == null ? pResponse
                        : pResponse.toBuilder().body(pContent, StandardCharsets.UTF_8).build()));
    }

    private String readContent(Response pResponse) {
        try {
            // The body stream is closed here, so later readers of this response get no content
            // from it.
            try (InputStream in = pResponse.body().asInputStream();) {
                return IOUtils.toString(in, StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            LOG.debug("getMessage: {}", e.getMessage(), e);
            // Returns the read error's message in place of the body. This may be null.
            return e.getMessage();
        }
    }
}
