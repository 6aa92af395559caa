/*
 * Package-level status codes: SUCCESS is 1 and FAILED is 0.
 */
package com.dm.agent.serv;

interface ReturnValue
{
  public static final int SUCCESS = 1;
  public static final int FAILED = 0;
  
}
