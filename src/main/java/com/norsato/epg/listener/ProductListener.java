package com.norsato.epg.listener;

import com.norsato.epg.model.Product;

import java.util.List;

/**
 * Product list load outcome. A failure carries an error code.
 */
public interface ProductListener {
	/*
	 * @return void Hàm được gọi khi tải dữ liệu Product thành công
	 */
	public void onProductSuccess(List<Product> listProducts);

	public void onProductFailure(String errorCode);
}
