/*
 * Holds items in a raw ArrayList, _data, appending arrays element by element and skipping null
 * arrays.
 */
package com.dallarel.lanbefen;

import java.util.ArrayList;

// 自己实现的数据容器，作用相当于ArrayList
public class Data_ArrayList{
	
	public ArrayList _data;
	
	public Data_ArrayList()
	{
		this._data = new ArrayList();
	}

	// 在容器末尾加入数组data
	public void addArray(Object[] data) {
		
		if(data!=null){
			int len = data.length;
			for (int i = 0; i < len; i++) {
				this._data.add(data[i]);
			}
		}
	}
	
	public void removeAt(int pos){
		// Positions at or past the size are ignored; a negative pos still reaches remove and
		// throws.
		if(_data!=null && pos < _data.size()){
			_data.remove(pos);
		}
	}
	
	public void clear(){
		_data.clear();
		_data = new ArrayList();
	}
	
	public int getLength(){
		return _data==null ? 0 : _data.size();
	}

}
