/*
 * Holds a bean's display name, uuid and database id as one plain record.
 */
package com.priveza.coffeescale.brewingtool;

public class BeanNameObject {
	public Long id;
	public String uuid;
	public String beanName;

	public BeanNameObject(String name,String uuid,long id){
		beanName=name;
		this.uuid=uuid;
		this.id=id;
	}
}
