/*
 * Unchecked exception whose message joins a method key and a message.
 */
package com.gf.logic.exception;

public class ServiceUnavailableException extends RuntimeException
{
    private static final long serialVersionUID = -5309033779089175221L;
    
    public ServiceUnavailableException(String pMethodKey,String pMessage){
        // Key "A#b()" and message "down" give "A#b():down"; a null part appears as "null".
        super(pMethodKey+":"+pMessage);
    }
}
