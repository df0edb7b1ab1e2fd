package com.elranix.iot_commission.data.model.node
