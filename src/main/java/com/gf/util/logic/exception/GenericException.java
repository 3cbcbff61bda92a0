package com.gf.util.logic.exception;

/**
 * The GenericException wraps an error of the target microservice that carries no exception data.
 * 
 */
public class GenericException extends RuntimeException
{
    private static final long serialVersionUID = -1927315680473518036L;

    public GenericException(final Exception pException)
    {
        // With no message of its own, this takes pException.toString() as message and keeps
        // pException reachable through getCause().
        super(pException);
    }
}
