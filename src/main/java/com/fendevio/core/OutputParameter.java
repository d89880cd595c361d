/*
 * Wraps a single mutable value that a method can set for its caller; hashing, equality and text
 * form all go to the wrapped value.
 */
package com.fendevio.core;

public class OutputParameter<T>
{
	public T value;
	
	public Object getObject()
	{
		return value;
	}
	
	public OutputParameter()
	{
	}
	
	public OutputParameter( T value )
	{
		this.value = value;
	}
	
	public int hashCode()
	{
		Object obj = getObject();
		
		return obj == null
			? 0
			: obj.hashCode()
		;
	}
	
	/**
	 * Matches another wrapper whose value is equal, or a plain object equal to the value; null
	 * matches only a null value.
	 */
	public boolean equals( Object obj )
	{
		if( obj instanceof OutputParameter<?> )
		{
			return equals( ( ( OutputParameter<?> )obj ).getObject() );
		}
		else if( obj != null )
		{
			return obj.equals( value );
		}
		
		obj = getObject();
		
		return obj == null
			? true
			: obj.equals( null )
		;
	}
	
	public String toString()
	{
		Object obj = getObject();
		
		return obj == null
			? "null"
			: obj.toString()
		;
	}
}
