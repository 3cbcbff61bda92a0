package com.gf.logic.exception;

/**
 * The ForbiddenAccessException is used to throw an exception to block the access to a certain resource.
 * 
 */
public class ForbiddenAccessException extends RuntimeException
{
    private static final long serialVersionUID = 6503078443523555081L;

    public ForbiddenAccessException(final String pForbiddenAccess)
    {
        // The message is passed through unchanged as the exception message.
        super(pForbiddenAccess);
    }

}
