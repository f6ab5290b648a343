/*
 * Checked exception with a message, thrown when WorkerChild cannot locate a JVM binary.
 */
package com.brinoro.worker;

class WorkerChildException extends Exception
{
    public WorkerChildException( String s)
    {
        super(s);
    }
}
