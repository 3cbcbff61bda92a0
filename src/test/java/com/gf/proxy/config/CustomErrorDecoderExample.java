package com.gf.proxy.config;

import com.sun.net.httpserver.HttpServer;

import feign.Feign;
import feign.RequestLine;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Example of a Feign client that takes the CustomErrorDecoder. A loopback HttpServer of the JDK stands in for the
 * target microservice: it answers every request with the status args[0] and the body args[1].
 * 
 */
public class CustomErrorDecoderExample
{
    interface TargetApi
    {
        @RequestLine("GET /")
        String call();
    }

    public static void main(String[] pArgs) throws Exception
    {
        byte[] body = pArgs[1].getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The length must be the byte count of the UTF-8 body, not the character count of
            // args[1]. A length of 0 makes HttpServer send chunked.
            exchange.sendResponseHeaders(Integer.parseInt(pArgs[0]), body.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(body);
            }
        });
        server.start();
        try
        {
            Feign.builder().errorDecoder(new CustomErrorDecoder())
                    .target(TargetApi.class, "http://127.0.0.1:" + server.getAddress().getPort()).call();
        }
        catch (Exception e)
        {
            // Prints which exception type the decoder chose, with its message.
            System.out.println(e.getClass().getName() + ": " + e.getMessage());
        }
        finally
        {
            // A delay of 0 stops the server at once.
            server.stop(0);
        }
    }
}
