/*
 * Prints a fixed greeting to standard output and does nothing else.
 */
package com.neu.gmcc.kdc;

public class App 
{
    public static void main( String[] args )
    {
        System.out.println( "Hello World!" );
    }
}
