package com.belroto.meb.asynctask.webservice

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Callback of [APIConnector.callAPI]: the server's answer read as T, or the failure of the call.
 * Subclasses name T as their type argument, which is how the answer's type is known.
 */
abstract class BaseCallback<T> : OnSuccessCallback<T>, OnFailureCallback {

    val responseType: Type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
}
