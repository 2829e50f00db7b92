SELECT segment, province, province_code, city, city_code, mmsc_id FROM common_mobile_segment
