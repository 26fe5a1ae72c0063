/*
 * Stand-in for the host application platform's contract, which is not published. It holds only
 * the member that a custom processor implements and the host calls.
 */
package com.evravan.appplatform.contract;

public interface CustomProcessorContract {

	Object process(Object tableObject) throws Exception;

}
