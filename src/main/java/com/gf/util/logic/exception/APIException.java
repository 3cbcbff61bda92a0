/*
 * Unchecked exception that keeps the given map as passed and uses its String.valueOf form as the
 * message.
 */
package com.gf.util.logic.exception;

import java.io.Serializable;
import java.util.Map;

/**
 * The APIException carries the exception data returned by the target microservice.
 * 
 */
public class APIException extends RuntimeException
{
    private static final long serialVersionUID = 2842017506937219904L;

    private final Map<String, Serializable> exceptionData;

    public APIException(final Map<String, Serializable> pExceptionData)
    {
        // A null map is accepted here and gives the message "null".
        super(String.valueOf(pExceptionData));
        exceptionData = pExceptionData;
    }

    public Map<String, Serializable> getExceptionData()
    {
        return exceptionData;
    }
}
